// Part of the web-service stand-in (README, "Stand-ins"): a user's database on the server.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the real service's per-user database ("user" file): the treatment plan of one
 * user, changed the way the app's treatment screens expect (statuses of BodyPart.eBodyPartStatus,
 * next dates from the public Intervals table as GeneralMethods computes them).
 */
class UserDb {
    static final DateTimeFormatter DB_DATE = DateTimeFormatter.BASIC_ISO_DATE;
    static final int UNDEFINED = 0, DEFINED = 1, DEFINED_NO_SUMMARY = 2, BLOCKED = 3, DONE = 4;
    static final int SEVERE = 4;

    private final File mFile;
    private final File mSilkn;

    UserDb(File file, File silkn) {
        mFile = file;
        mSilkn = silkn;
    }

    File getFile() {
        return mFile;
    }

    static Connection open(File file) throws SQLException {
        return DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
    }

    static int update(Connection c, String sql, Object... values) throws SQLException {
        try (PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                st.setObject(i + 1, values[i]);
            }
            return st.executeUpdate();
        }
    }

    static List<Map<String, Object>> query(Connection c, String sql, Object... values) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                st.setObject(i + 1, values[i]);
            }
            try (ResultSet rs = st.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        row.put(md.getColumnLabel(i), rs.getObject(i));
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    static int intOf(Map<String, Object> row, String column) {
        Object value = row.get(column);
        return value == null ? 0 : ((Number) value).intValue();
    }

    static LocalDate dbDate(Object value) {
        return value == null ? null : LocalDate.parse(value.toString(), DB_DATE);
    }

    static String dbText(LocalDate date) {
        return date == null ? null : date.format(DB_DATE);
    }

    /** "yyyy-MM-dd" (or a longer "yyyy-MM-dd HH:mm:ss") from JSON; null when absent. */
    static LocalDate jsonDate(JsonNode value) {
        return value == null || !value.isTextual() || value.asText().length() < 10 ? null : LocalDate.parse(value.asText().substring(0, 10));
    }

    /**
     * Days from treatment number n to number n + 1, as GeneralMethods computes the next date: the
     * first Intervals bucket (by OrderId) whose running Amount exceeds n; -1 when none does.
     */
    int daysAfter(int bodyPartId, int hairColorId, int n) throws SQLException {
        try (Connection c = open(mSilkn)) {
            int amount = 0;
            for (Map<String, Object> bucket : query(c, "SELECT Days, Amount FROM Intervals WHERE RegionId = ? AND HairFrom <= ? AND HairTo >= ? ORDER BY OrderId",
                    bodyPartId, hairColorId, hairColorId)) {
                amount += intOf(bucket, "Amount");
                if (amount > n) {
                    return intOf(bucket, "Days");
                }
            }
            return -1;
        }
    }

    Map<String, Object> bodyPart(Connection c, int bodyPartId) throws SQLException {
        List<Map<String, Object>> rows = query(c, "SELECT * FROM BODY_PARTS WHERE BodyPartId = ?", bodyPartId);
        if (rows.isEmpty()) {
            throw new IllegalArgumentException("unknown body part " + bodyPartId);
        }
        return rows.get(0);
    }

    static List<Map<String, Object>> untreated(Connection c, int bodyPartId) throws SQLException {
        return query(c, "SELECT * FROM TREATMENTS WHERE TreatmentBodyPartId = ? AND TreatmentStatus = 0 ORDER BY TreatmentDate, TreatmentNumber", bodyPartId);
    }

    /** settreatmentarea: stores the body part as sent and plans its untreated treatments anew. */
    void setTreatmentArea(JsonNode request) throws SQLException {
        int bodyPartId = request.path("BodyPartId").asInt();
        int hair = request.path("HairToneId").asInt();
        int count = request.path("TreatmentsCount").asInt();
        int status = request.path("Status").asInt();
        LocalDate first = jsonDate(request.get("NextTreatmentDate"));
        if (first == null) {
            first = LocalDate.now();
        }
        try (Connection c = open(mFile)) {
            bodyPart(c, bodyPartId);
            // A first plan leaves Undefined: the part is planned now.
            update(c, "UPDATE BODY_PARTS SET SkinToneId = ?, HairColorId = ?, TreatmentsCount = ?, PreviousTreatmentDate = ?, NextTreatmentDate = ?, "
                            + "EnergyLevelId = ?, TestsCount = ?, IsSevereSideEffects = ?, Status = ?, IsTreatmentSuspended = ?, IsSevereDiscomfort = ? WHERE BodyPartId = ?",
                    request.path("SkinToneId").asInt(), hair, count, dbText(jsonDate(request.get("PrevTreatmentDate"))), dbText(first),
                    request.path("MaxEnergyLevel").asInt(), request.path("TestsCount").asInt(), request.path("IsSevereSide").asBoolean() ? 1 : 0,
                    status == UNDEFINED ? DEFINED : status, request.path("IsTreatmentSuspended").asBoolean() ? 1 : 0,
                    request.path("IsSevereDiscomfort").asBoolean() ? 1 : 0, bodyPartId);
            update(c, "DELETE FROM TREATMENTS WHERE TreatmentBodyPartId = ? AND TreatmentStatus = 0", bodyPartId);
            LocalDate date = first;
            for (int number = count + 1; ; number++) {
                update(c, "INSERT INTO TREATMENTS (TreatmentDate, TreatmentBodyPartId, TreatmentStatus, DeviceCalendarEventId, TreatmentNumber) VALUES (?, ?, 0, -1, ?)",
                        dbText(date), bodyPartId, number);
                int days = daysAfter(bodyPartId, hair, number);
                if (days < 0) {
                    break;
                }
                date = date.plusDays(days);
            }
        }
    }

    /** delaytreatments: the untreated treatments move so that the first falls after today. */
    void delayTreatments(JsonNode request) throws SQLException {
        int bodyPartId = request.path("BodyPartId").asInt();
        try (Connection c = open(mFile)) {
            bodyPart(c, bodyPartId);
            List<Map<String, Object>> rows = untreated(c, bodyPartId);
            if (rows.isEmpty()) {
                return;
            }
            LocalDate first = dbDate(rows.get(0).get("TreatmentDate"));
            long shift = ChronoUnit.DAYS.between(first, (first.isAfter(LocalDate.now()) ? first : LocalDate.now()).plusDays(1));
            for (Map<String, Object> row : rows) {
                update(c, "UPDATE TREATMENTS SET TreatmentDate = ? WHERE TreatmentId = ?",
                        dbText(dbDate(row.get("TreatmentDate")).plusDays(shift)), row.get("TreatmentId"));
            }
            update(c, "UPDATE BODY_PARTS SET NextTreatmentDate = ? WHERE BodyPartId = ?", dbText(first.plusDays(shift)), bodyPartId);
        }
    }

    /**
     * finishtreatment: a test counts a test; a treatment is marked treated on the finish date, the
     * count grows and the remaining treatments follow from that date. Either way the summary is
     * what the app shows next (DefinedNoSummary).
     */
    void finishTreatment(JsonNode request) throws SQLException {
        int bodyPartId = request.path("BodyPartId").asInt();
        try (Connection c = open(mFile)) {
            Map<String, Object> part = bodyPart(c, bodyPartId);
            if (request.path("IsTest").asBoolean()) {
                update(c, "UPDATE BODY_PARTS SET TestsCount = TestsCount + 1, Status = ? WHERE BodyPartId = ?", DEFINED_NO_SUMMARY, bodyPartId);
                return;
            }
            int treatmentId = request.path("TreatmentId").asInt();
            LocalDate done = jsonDate(request.get("FinishTime"));
            if (done == null) {
                done = LocalDate.now();
            }
            if (update(c, "UPDATE TREATMENTS SET TreatmentStatus = 1, TreatmentDate = ? WHERE TreatmentId = ? AND TreatmentBodyPartId = ? AND TreatmentStatus = 0",
                    dbText(done), treatmentId, bodyPartId) == 0) {
                throw new IllegalArgumentException("no untreated treatment " + treatmentId + " for body part " + bodyPartId);
            }
            int count = intOf(part, "TreatmentsCount") + 1;
            int hair = intOf(part, "HairColorId");
            LocalDate date = done;
            int number = count;
            for (Map<String, Object> row : untreated(c, bodyPartId)) {
                int days = daysAfter(bodyPartId, hair, number);
                date = days < 0 ? date : date.plusDays(days);
                number = intOf(row, "TreatmentNumber");
                update(c, "UPDATE TREATMENTS SET TreatmentDate = ? WHERE TreatmentId = ?", dbText(date), row.get("TreatmentId"));
            }
            update(c, "UPDATE BODY_PARTS SET TreatmentsCount = ?, PreviousTreatmentDate = ?, NextTreatmentDate = ?, Status = ? WHERE BodyPartId = ?",
                    count, dbText(done), nextDate(c, bodyPartId), DEFINED_NO_SUMMARY, bodyPartId);
        }
    }

    private static String nextDate(Connection c, int bodyPartId) throws SQLException {
        List<Map<String, Object>> rows = untreated(c, bodyPartId);
        return rows.isEmpty() ? null : (String) rows.get(0).get("TreatmentDate");
    }

    /**
     * summary: energy, discomfort and side effect go on the treatment (not for a test, which
     * treated none); the body part keeps its untreated treatments and the next one's date, and is
     * Blocked with its severe flags set on a severe answer, else Defined, or Done when none is left.
     */
    void summary(JsonNode request) throws SQLException {
        int bodyPartId = request.path("BodyPartId").asInt();
        int energy = request.path("EnergyLevel").asInt();
        int discomfort = request.path("Discomfort").asInt();
        int sideEffects = request.path("SideEffects").asInt();
        boolean severe = discomfort == SEVERE || sideEffects == SEVERE;
        try (Connection c = open(mFile)) {
            bodyPart(c, bodyPartId);
            if (!request.path("IsTest").asBoolean()) {
                update(c, "UPDATE TREATMENTS SET EnergyLevelId = ?, DiscomfortId = ?, SideEffectId = ? WHERE TreatmentId = ? AND TreatmentBodyPartId = ?",
                        energy, discomfort, sideEffects, request.path("TreatmentId").asInt(), bodyPartId);
            }
            if (energy > 0) {
                update(c, "UPDATE BODY_PARTS SET EnergyLevelId = ? WHERE BodyPartId = ?", energy, bodyPartId);
            }
            String next = nextDate(c, bodyPartId);
            update(c, "UPDATE BODY_PARTS SET IsSevereSideEffects = ?, IsSevereDiscomfort = ?, NextTreatmentDate = ?, Status = ? WHERE BodyPartId = ?",
                    severe ? 1 : 0, discomfort == SEVERE ? 1 : 0, next, severe ? BLOCKED : next == null ? DONE : DEFINED, bodyPartId);
        }
    }

    /** settreatmentscalendarids: the device calendar event of each treatment. */
    void setCalendarIds(JsonNode request) throws SQLException {
        try (Connection c = open(mFile)) {
            for (JsonNode item : request.path("Treatments")) {
                update(c, "UPDATE TREATMENTS SET DeviceCalendarEventId = ? WHERE TreatmentId = ?",
                        item.path("DeviceCalendarEventId").asLong(-1), item.path("TreatmentId").asInt());
            }
        }
    }

    /**
     * uploaddata: the uploaded body parts replace the stored ones; treatments with a known id
     * are updated, the others added unless the same one (body part, number, date) is there.
     */
    void upload(JsonNode request) throws SQLException {
        try (Connection c = open(mFile)) {
            for (JsonNode part : request.path("BodyParts")) {
                update(c, "UPDATE BODY_PARTS SET SkinToneId = ?, HairColorId = ?, TreatmentsCount = ?, PreviousTreatmentDate = ?, NextTreatmentDate = ?, "
                                + "EnergyLevelId = ?, TestsCount = ?, IsSevereSideEffects = ?, Status = ?, IsTreatmentSuspended = ?, IsSevereDiscomfort = ? WHERE BodyPartId = ?",
                        part.path("SkinToneId").asInt(), part.path("HairColorId").asInt(), part.path("TreatmentsCount").asInt(),
                        dbText(jsonDate(part.get("PreviousTreatmentDate"))), dbText(jsonDate(part.get("NextTreatmentDate"))),
                        part.path("EnergyLevelId").asInt(), part.path("TestsCount").asInt(), part.path("IsSevereSideEffects").asBoolean() ? 1 : 0,
                        part.path("Status").asInt(), part.path("IsTreatmentSuspended").asBoolean() ? 1 : 0,
                        part.path("IsSevereDiscomfort").asBoolean() ? 1 : 0, part.path("BodyPartId").asInt());
            }
            for (JsonNode t : request.path("Treatments")) {
                LocalDate date = jsonDate(t.get("treatmentDate"));
                if (date == null) {
                    continue;
                }
                Object[] values = {dbText(date), t.path("treatmentBodyPartId").asInt(), t.path("treatmentStatus").asInt(),
                        t.path("deviceCalendarEventId").asLong(-1), t.path("treatmentNumber").asInt(), t.path("treatmentId").asInt()};
                if (update(c, "UPDATE TREATMENTS SET TreatmentDate = ?, TreatmentBodyPartId = ?, TreatmentStatus = ?, DeviceCalendarEventId = ?, "
                        + "TreatmentNumber = ? WHERE TreatmentId = ?", values) == 0
                        && query(c, "SELECT 1 FROM TREATMENTS WHERE TreatmentDate = ? AND TreatmentBodyPartId = ? AND TreatmentNumber = ?",
                        values[0], values[1], values[4]).isEmpty()) {
                    update(c, "INSERT INTO TREATMENTS (TreatmentDate, TreatmentBodyPartId, TreatmentStatus, DeviceCalendarEventId, TreatmentNumber) "
                            + "VALUES (?, ?, ?, ?, ?)", values[0], values[1], values[2], values[3], values[4]);
                }
            }
        }
    }

    List<Map<String, Object>> rows(String table) throws SQLException {
        if (!table.equals("BODY_PARTS") && !table.equals("TREATMENTS")) {
            throw new IllegalArgumentException("no table " + table);
        }
        try (Connection c = open(mFile)) {
            return query(c, "SELECT * FROM " + table + " ORDER BY 1");
        }
    }

    /** Every treatment by id, to tell what an operation changed. */
    Map<Object, Map<String, Object>> treatments() throws SQLException {
        Map<Object, Map<String, Object>> byId = new LinkedHashMap<>();
        for (Map<String, Object> row : rows("TREATMENTS")) {
            byId.put(row.get("TreatmentId"), row);
        }
        return byId;
    }

    /**
     * The device-calendar reply: treatments that are gone (with the calendar event stored for
     * them) and treatments that are new or have a new date, in Treatment's JSON names.
     */
    ObjectNode changes(Map<Object, Map<String, Object>> before, int appUserId) throws SQLException {
        Map<Object, Map<String, Object>> after = treatments();
        ObjectNode content = JsonNodeFactory.instance.objectNode();
        ArrayNode deleted = content.putArray("TreatmentsToDelete");
        ArrayNode updated = content.putArray("TreatmentsToUpdate");
        for (Map<String, Object> row : before.values()) {
            if (!after.containsKey(row.get("TreatmentId"))) {
                deleted.add(treatmentJson(row, appUserId));
            }
        }
        for (Map<String, Object> row : after.values()) {
            Map<String, Object> old = before.get(row.get("TreatmentId"));
            if (old == null || !old.get("TreatmentDate").equals(row.get("TreatmentDate"))) {
                updated.add(treatmentJson(row, appUserId));
            }
        }
        return content;
    }

    static ObjectNode treatmentJson(Map<String, Object> row, int appUserId) {
        ObjectNode t = JsonNodeFactory.instance.objectNode();
        t.put("treatmentId", intOf(row, "TreatmentId"));
        t.put("deviceCalendarEventId", ((Number) row.get("DeviceCalendarEventId")).longValue());
        t.put("treatmentNumber", intOf(row, "TreatmentNumber"));
        t.put("treatmentBodyPartId", intOf(row, "TreatmentBodyPartId"));
        t.put("treatmentStatus", intOf(row, "TreatmentStatus"));
        t.put("treatmentDate", dbDate(row.get("TreatmentDate")).toString());
        t.put("appUserId", appUserId);
        t.put("energyLevelId", intOf(row, "EnergyLevelId"));
        t.put("discomfortId", intOf(row, "DiscomfortId"));
        t.put("sideEffectsId", intOf(row, "SideEffectId"));
        return t;
    }
}
