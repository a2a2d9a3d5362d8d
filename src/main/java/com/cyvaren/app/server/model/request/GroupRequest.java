/*
 * Holds a group's name, member ids and group id as public fields.
 */
package com.cyvaren.app.server.model.request;

import java.util.List;

public class GroupRequest {
    public String name;
    public List<Integer> members;
    public String groupId;
}
