package com.cyvaren.app.server.model.response;

import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;

import java.util.List;

/** One subject of a student's report for a term: its CA scores and exam score. */
public class GetSubjectDataResponse {
    public Integer subjectId;
    public String subjectName;
    public boolean is_disabled;
    public List<GetReportDataResponseLatest.CaScore> caScores;
    public String examScore;
    public String score;
}
