package cz.drabevex.mvc.interfaces;

/**
 * Marker of everything a context can be configured with: tags, actions, filters and callbacks.
 */
public interface Component {
}
