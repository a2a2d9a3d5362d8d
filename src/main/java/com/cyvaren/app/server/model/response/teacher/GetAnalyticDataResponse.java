/*
 * Declares an empty class; it has no fields and no methods.
 */
package com.cyvaren.app.server.model.response.teacher;

public class GetAnalyticDataResponse {
}
