package cz.drabevex.mvc.interfaces;

import java.util.List;

public interface ListContextApi<B> extends PageContextApi {

	List<B> loadList();
}
