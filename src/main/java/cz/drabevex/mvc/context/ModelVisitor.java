package cz.drabevex.mvc.context;

import org.dom4j.VisitorSupport;

/**
 * Visitor of a screen model.
 */
public abstract class ModelVisitor extends VisitorSupport {
}
