package com.cyvaren.app.teacher.menu.item.staff.edit_profile;

public class StaffEditProfileModel {
}
