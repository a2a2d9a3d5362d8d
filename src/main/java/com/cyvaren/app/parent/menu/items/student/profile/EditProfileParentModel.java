/*
 * Model class with no fields and no methods.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

public class EditProfileParentModel {
}
