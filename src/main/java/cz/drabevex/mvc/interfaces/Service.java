package cz.drabevex.mvc.interfaces;

/**
 * Service of beans of type B.
 */
public interface Service<B> {
}
