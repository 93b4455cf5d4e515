package cz.drabevex.mvc.interfaces;

/**
 * A list context, as its filters and list actions see it.
 */
public interface ListContextApi<B> extends PageContextApi {
}
