/*
 * The stand-in server's results (see StubServer): the signed-in teacher's report set-up and
 * classes, the students of a class or of a subject, the entry of CA and exam scores (kept in
 * report_scores, one record a student, subject, session, term and CA; caId 0 is the exam) and
 * each student's scores as they now stand. A CA score must lie in 0..10 and an exam score in
 * 0..the subject's total.
 */
package com.cyvaren.app.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class ReportRoutes {

    private static final double MAX_CA_SCORE = 10;

    static void register(StubServer server) {
        server.route("GET", "student/subject_report_data/data", call -> {
            JsonArray sessions = new JsonArray();
            for (JsonElement session : server.state.getAsJsonArray("report_sessions")) {
                sessions.add(session);
            }
            JsonArray subjectData = new JsonArray();
            for (JsonObject teaching : teachingOf(server, call.user, null)) {
                for (JsonElement subjectId : teaching.getAsJsonArray("subjects")) {
                    JsonObject subject = byId(server, "report_subjects", "id", subjectId.getAsInt());
                    JsonObject item = new JsonObject();
                    item.addProperty("subjectId", subjectId.getAsInt());
                    item.addProperty("subject", subject.get("subject").getAsString() + " (" + className(server, teaching) + ")");
                    item.addProperty("sectionId", teaching.get("sectionId").getAsInt());
                    item.addProperty("total", subject.get("total").getAsInt());
                    item.add("termData", server.state.get("report_terms"));
                    subjectData.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.add("caList", server.state.get("report_cas"));
            data.add("studentReportData", sessions);
            data.add("subjectReportData", subjectData);
            return StubServer.ok(data);
        });
        server.route("GET", "teacher/data", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject teaching : teachingOf(server, call.user, call.param("session_id"))) {
                JsonObject item = new JsonObject();
                item.add("classId", teaching.get("classId"));
                item.add("sectionId", teaching.get("sectionId"));
                item.add("departmentId", teaching.get("departmentId"));
                item.addProperty("name", className(server, teaching));
                item.add("is_class_teacher", teaching.get("class_teacher"));
                list.add(item);
            }
            return StubServer.ok(list);
        });
        server.route("GET", "school/data", call -> {
            JsonObject data = new JsonObject();
            data.add("classes", server.state.get("school_classes"));
            data.add("divisionArm", server.state.get("school_divisions"));
            data.add("departments", server.state.get("school_departments"));
            return StubServer.ok(data);
        });
        server.route("GET", "student/report/data", call -> {
            // the teacher's form names class_id/section_id/department_id, the principal's class/section/department
            boolean teacher = call.param("class_id") != null;
            int classId = intParam(call, teacher ? "class_id" : "class");
            int sectionId = intParam(call, teacher ? "section_id" : "section");
            int departmentId = intParam(call, teacher ? "department_id" : "department");
            int sessionId = intParam(call, "session_id");
            JsonArray subjectIds = new JsonArray();
            if (teacher) {
                JsonObject teaching = null;
                for (JsonObject t : teachingOf(server, call.user, String.valueOf(sessionId))) {
                    if (t.get("classId").getAsInt() == classId && t.get("sectionId").getAsInt() == sectionId
                            && t.get("departmentId").getAsInt() == departmentId) {
                        teaching = t;
                    }
                }
                if (teaching == null) {
                    return StubServer.fail(403, "You do not teach this class");
                }
                subjectIds = teaching.getAsJsonArray("subjects");
            }
            JsonArray students = new JsonArray();
            for (JsonElement element : server.state.getAsJsonArray("report_students")) {
                JsonObject student = element.getAsJsonObject();
                if (student.get("classId").getAsInt() == classId && student.get("sectionId").getAsInt() == sectionId
                        && student.get("departmentId").getAsInt() == departmentId) {
                    JsonObject item = new JsonObject();
                    item.add("id", student.get("id"));
                    item.add("name", student.get("name"));
                    students.add(item);
                    if (!teacher) {
                        for (JsonElement s : student.getAsJsonArray("subjects")) {
                            if (!subjectIds.contains(s)) {
                                subjectIds.add(s);
                            }
                        }
                    }
                }
            }
            JsonArray subjects = new JsonArray();
            for (JsonElement s : subjectIds) {
                JsonObject subject = byId(server, "report_subjects", "id", s.getAsInt());
                JsonObject item = new JsonObject();
                item.add("id", subject.get("id"));
                item.add("subject", subject.get("subject"));
                item.add("total", subject.get("total"));
                subjects.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("students", students);
            data.add("subjects", subjects);
            data.add("caList", server.state.get("report_cas"));
            data.addProperty("sessionId", sessionId);
            data.add("termId", server.state.get("report_current_term"));
            return StubServer.ok(data);
        });
        server.route("GET", "subject/students", call -> {
            int subjectId = intParam(call, "subject_id");
            int sessionId = intParam(call, "session_id");
            int termId = intParam(call, "term_id");
            int sectionId = intParam(call, "section_id");
            JsonArray list = new JsonArray();
            for (JsonObject teaching : teachingOf(server, call.user, String.valueOf(sessionId))) {
                if (teaching.get("sectionId").getAsInt() != sectionId || !teaching.getAsJsonArray("subjects").contains(new JsonParser().parse("" + subjectId))) {
                    continue;
                }
                for (JsonElement element : server.state.getAsJsonArray("report_students")) {
                    JsonObject student = element.getAsJsonObject();
                    if (student.get("classId").equals(teaching.get("classId")) && student.get("sectionId").getAsInt() == sectionId
                            && student.get("departmentId").equals(teaching.get("departmentId"))
                            && student.getAsJsonArray("subjects").contains(new JsonParser().parse("" + subjectId))) {
                        int id = student.get("id").getAsInt();
                        JsonObject item = new JsonObject();
                        item.addProperty("studentId", id);
                        item.add("name", student.get("name"));
                        item.add("caScores", caScores(server, id, subjectId, sessionId, termId));
                        Double exam = score(server, id, subjectId, sessionId, termId, 0);
                        item.add("termScore", exam == null ? JsonNull.INSTANCE : new JsonParser().parse(exam.toString()));
                        list.add(item);
                    }
                }
            }
            if (list.size() == 0) {
                return StubServer.fail(404, "No students take this subject in your classes");
            }
            return StubServer.ok(list);
        });
        server.route("POST", "advance/report/entry", call -> enterSubject(server, call, new JsonParser().parse(call.body).getAsJsonObject()));
        server.route("POST", "report/entry", call -> {
            JsonObject body = new JsonParser().parse(call.body).getAsJsonObject();
            if (body.has("students")) {
                // the subject form (EnterBySubjectResultFragment's direct sender posts it here)
                return enterSubject(server, call, body);
            }
            JsonArray entries = new JsonArray();
            for (JsonElement subject : body.getAsJsonArray("subjects")) {
                JsonObject entry = subject.getAsJsonObject().deepCopy();
                entry.add("studentId", body.get("studentId"));
                entries.add(entry);
            }
            return enter(server, call, body, entries);
        });
        server.route("GET", "report/results/data", call -> {
            int studentId = intParam(call, "student_id");
            int sessionId = intParam(call, "session_id");
            int termId = intParam(call, "term_id");
            JsonObject student = byId(server, "report_students", "id", studentId);
            if (student == null) {
                return StubServer.fail(404, "No such student");
            }
            JsonArray list = new JsonArray();
            for (JsonElement s : student.getAsJsonArray("subjects")) {
                JsonObject subject = byId(server, "report_subjects", "id", s.getAsInt());
                JsonObject item = new JsonObject();
                item.add("subjectId", subject.get("id"));
                item.add("subjectName", subject.get("subject"));
                item.addProperty("is_disabled", disabled(server, studentId, s.getAsInt(), sessionId, termId) != null);
                item.add("caScores", caScores(server, studentId, s.getAsInt(), sessionId, termId));
                item.addProperty("examScore", text(score(server, studentId, s.getAsInt(), sessionId, termId, 0)));
                list.add(item);
            }
            return StubServer.ok(list);
        });
    }

    /** One subject's scores for many students: {type, termId, sessionId, caId, students: [{studentId, subjects}]}. */
    private static StubServer.Reply enterSubject(StubServer server, StubServer.Call call, JsonObject body) {
        JsonArray entries = new JsonArray();
        for (JsonElement element : body.getAsJsonArray("students")) {
            JsonObject student = element.getAsJsonObject();
            for (JsonElement subject : student.getAsJsonArray("subjects")) {
                JsonObject entry = subject.getAsJsonObject().deepCopy();
                entry.add("studentId", student.get("studentId"));
                entries.add(entry);
            }
        }
        return enter(server, call, body, entries);
    }

    /**
     * Stores the scores of a CA ("ca", caId) or the exam ("term"); a row marked is_disabled is kept
     * as not taking the subject. All rows are checked before any is stored.
     */
    private static StubServer.Reply enter(StubServer server, StubServer.Call call, JsonObject body, JsonArray entries) {
        String type = body.has("type") ? body.get("type").getAsString() : "";
        int caId;
        if ("ca".equals(type)) {
            if (!body.has("caId") || byId(server, "report_cas", "id", body.get("caId").getAsInt()) == null) {
                return StubServer.fail(422, "Unknown CA");
            }
            caId = body.get("caId").getAsInt();
        } else if ("term".equals(type)) {
            caId = 0;
        } else {
            return StubServer.fail(422, "Type must be ca or term");
        }
        int sessionId = body.get("sessionId").getAsInt();
        int termId = body.get("termId").getAsInt();
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            int studentId = entry.get("studentId").getAsInt();
            JsonObject student = byId(server, "report_students", "id", studentId);
            JsonObject subject = byId(server, "report_subjects", "id", entry.get("subjectId").getAsInt());
            if (student == null || subject == null || !student.getAsJsonArray("subjects").contains(subject.get("id"))) {
                return StubServer.fail(422, "Student " + studentId + " does not take this subject");
            }
            if (!teaches(server, call.user, student, subject.get("id").getAsInt(), sessionId)) {
                return StubServer.fail(403, "You do not teach " + subject.get("subject").getAsString() + " to " + student.get("name").getAsString());
            }
            if (entry.has("is_disabled") && entry.get("is_disabled").getAsBoolean()) {
                continue;
            }
            double max = caId == 0 ? subject.get("total").getAsDouble() : MAX_CA_SCORE;
            if (!entry.has("score") || entry.get("score").isJsonNull()) {
                return StubServer.fail(422, "Score missing for " + student.get("name").getAsString());
            }
            double score = entry.get("score").getAsDouble();
            if (score < 0 || score > max) {
                return StubServer.fail(422, "Score for " + student.get("name").getAsString() + " must be between 0 and " + text(max));
            }
        }
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            int studentId = entry.get("studentId").getAsInt();
            int subjectId = entry.get("subjectId").getAsInt();
            JsonObject off = disabled(server, studentId, subjectId, sessionId, termId);
            if (entry.has("is_disabled") && entry.get("is_disabled").getAsBoolean()) {
                if (off == null) {
                    off = record(studentId, subjectId, sessionId, termId);
                    server.state.getAsJsonArray("report_disabled").add(off);
                }
                continue;
            }
            if (off != null) {
                server.state.getAsJsonArray("report_disabled").remove(off);
            }
            JsonObject stored = find(server, studentId, subjectId, sessionId, termId, caId);
            if (stored == null) {
                stored = record(studentId, subjectId, sessionId, termId);
                stored.addProperty("caId", caId);
                server.state.getAsJsonArray("report_scores").add(stored);
            }
            stored.add("score", entry.get("score"));
        }
        return StubServer.ok(null);
    }

    private static JsonObject record(int studentId, int subjectId, int sessionId, int termId) {
        JsonObject record = new JsonObject();
        record.addProperty("studentId", studentId);
        record.addProperty("subjectId", subjectId);
        record.addProperty("sessionId", sessionId);
        record.addProperty("termId", termId);
        return record;
    }

    private static boolean teaches(StubServer server, JsonObject user, JsonObject student, int subjectId, int sessionId) {
        for (JsonObject t : teachingOf(server, user, String.valueOf(sessionId))) {
            if (t.get("classId").equals(student.get("classId")) && t.get("sectionId").equals(student.get("sectionId"))
                    && t.get("departmentId").equals(student.get("departmentId"))
                    && t.getAsJsonArray("subjects").contains(new JsonParser().parse("" + subjectId))) {
                return true;
            }
        }
        return false;
    }

    /** A score for each CA of the school, "" where none is stored. */
    private static JsonArray caScores(StubServer server, int studentId, int subjectId, int sessionId, int termId) {
        JsonArray list = new JsonArray();
        for (JsonElement element : server.state.getAsJsonArray("report_cas")) {
            int caId = element.getAsJsonObject().get("id").getAsInt();
            JsonObject item = new JsonObject();
            item.addProperty("caId", caId);
            item.addProperty("score", text(score(server, studentId, subjectId, sessionId, termId, caId)));
            list.add(item);
        }
        return list;
    }

    private static Double score(StubServer server, int studentId, int subjectId, int sessionId, int termId, int caId) {
        JsonObject stored = find(server, studentId, subjectId, sessionId, termId, caId);
        return stored == null ? null : stored.get("score").getAsDouble();
    }

    private static JsonObject find(StubServer server, int studentId, int subjectId, int sessionId, int termId, int caId) {
        for (JsonElement element : server.state.getAsJsonArray("report_scores")) {
            JsonObject s = element.getAsJsonObject();
            if (s.get("studentId").getAsInt() == studentId && s.get("subjectId").getAsInt() == subjectId
                    && s.get("sessionId").getAsInt() == sessionId && s.get("termId").getAsInt() == termId
                    && s.get("caId").getAsInt() == caId) {
                return s;
            }
        }
        return null;
    }

    private static JsonObject disabled(StubServer server, int studentId, int subjectId, int sessionId, int termId) {
        for (JsonElement element : server.state.getAsJsonArray("report_disabled")) {
            JsonObject s = element.getAsJsonObject();
            if (s.get("studentId").getAsInt() == studentId && s.get("subjectId").getAsInt() == subjectId
                    && s.get("sessionId").getAsInt() == sessionId && s.get("termId").getAsInt() == termId) {
                return s;
            }
        }
        return null;
    }

    /** 8.0 as "8", 6.5 as "6.5", none as "". */
    private static String text(Double score) {
        if (score == null) {
            return "";
        }
        return score == Math.floor(score) ? String.valueOf(score.longValue()) : String.valueOf(score);
    }

    private static java.util.List<JsonObject> teachingOf(StubServer server, JsonObject user, String sessionId) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement element : server.state.getAsJsonArray("report_teaching")) {
            JsonObject t = element.getAsJsonObject();
            if (t.get("teacher_id").equals(user.get("id"))
                    && (sessionId == null || t.get("sessionId").getAsString().equals(sessionId))) {
                list.add(t);
            }
        }
        return list;
    }

    private static String className(StubServer server, JsonObject teaching) {
        return byId(server, "school_classes", "id", teaching.get("classId").getAsInt()).get("values").getAsString() + " "
                + byId(server, "school_divisions", "id", teaching.get("sectionId").getAsInt()).get("values").getAsString() + " "
                + byId(server, "school_departments", "id", teaching.get("departmentId").getAsInt()).get("values").getAsString();
    }

    private static JsonObject byId(StubServer server, String list, String key, int id) {
        for (JsonElement element : server.state.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(key).getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static int intParam(StubServer.Call call, String name) {
        String value = call.param(name);
        return value == null || value.isEmpty() || value.equals("null") ? 0 : Integer.parseInt(value);
    }
}
