/*
 * An empty response class: it declares no fields or methods.
 */
package com.cyvaren.app.server.model.response;

public class GetAssignmentHistoryResponse {
}
