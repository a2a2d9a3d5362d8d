package com.cyvaren.app.teacher.menu.item.transfer;

public class GetTransferLetterResponse {
}
