package com.cyvaren.app.auth;

public class RegistrationStudentModel {
}
