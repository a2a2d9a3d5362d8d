/*
 * Holds a new student's registration as plain public fields. The entry step fills them, and later
 * steps read the same object.
 */
package com.cyvaren.app.auth;

import com.cyvaren.app.server.model.StateData;
import com.cyvaren.app.server.model.response.RegisterData;

/** A new student's registration as the form fills it; the body of POST register. */
public class RegistrationStudentModel {
    /**
     * stayWith holds the entry step's stay-with choice. The parent and guardian fields that choice
     * does not use stay null.
     */
    public String userName, currencyString, stayWith;
    /**
     * Set to the id of selectedSession when the entry step fills the selections.
     */
    public int sessionId;
    public String avatar, father_avatar, mother_avatar, guardian_avatar;
    public String firstName, middleName, lastName, gender, dob, blood_group, email, address, phoneNo, religion, nin, schoolType;
    /**
     * The selected items are whole objects from the server's registration data, not just their
     * names, so later steps can read their ids.
     */
    public RegisterData.Country selectedCountry;
    public StateData selectedState;
    public StateData.Lga selectedLga;
    public RegisterData.Option selectedClass, selectedClub, selectedDepartment, selectedSession, selectedTeam, selectedDivision;
    public String fatherFirstName, fatherLastName, fatherMiddleName, fatherPhoneNo, fatherAddress, fatherEmail;
    public String motherFirstName, motherLastName, motherMiddleName, motherPhoneNo, motherAddress, motherEmail;
    public String guardianFirstName, guardianLastName, guardianMiddleName, guardianPhoneNo, guardianAddress, guardianEmail, guardianRelation;
}
