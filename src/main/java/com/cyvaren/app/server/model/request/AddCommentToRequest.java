/*
 * Declares an empty request class with no fields or methods.
 */
package com.cyvaren.app.server.model.request;

public class AddCommentToRequest {
}
