package com.cyvaren.app.server.model.response;

/** The early-years report of a term: a link to its document. */
public class GetEyeReportresponse extends BaseResponse<GetEyeReportresponse.Data> {

    public static class Data {
        public String link;
    }
}
