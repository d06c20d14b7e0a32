/*
 * An empty class: it declares no fields, constructors or methods.
 */
package org.wellelia.test;

public class HelloWorldCommand {
}
