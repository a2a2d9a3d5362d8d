/*
 * Declares an empty class; it carries no fields or methods.
 */
package com.cyvaren.app.server;

public class RequestSubjectBasedOn {
}
