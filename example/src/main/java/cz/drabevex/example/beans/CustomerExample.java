package cz.drabevex.example.beans;

import cz.drabevex.mvc.bean.core.ExampleBean;

/**
 * Search criteria of customers.
 */
public class CustomerExample extends ExampleBean {
}
