package com.cyvaren.app.teacher.menu.item.transfer;

/** The signed-in staff member's transfer letter (GET transfer/letter). */
public class GetTransferLetterResponse {
    public String pdfLink;
    public String createdAt;
    public String old_school;
    public String transferredTo;
}
