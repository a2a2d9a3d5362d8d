/*
 * Holds only a nested GroupMember type whose single field is an integer id.
 */
package com.cyvaren.app.server.model.response;

public class GetGroupMemberResponse {

    public static class GroupMember {
        public int id;
    }
}
