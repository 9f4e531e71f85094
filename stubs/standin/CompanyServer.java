/*
 * Stand-in for the company's backend (the courier app's server), which can't be had here. A small
 * HTTP server on the JDK's com.sun.net.httpserver at http://127.0.0.1:8089/v1/ that keeps the
 * courier, company, GPS options, tasks, tokens and sessions in memory and computes each answer of
 * the calls that the request classes under src/main/java/ru/lansatia/network/requests make,
 * from that state. The SMS with the login link goes to an in-memory outbox.
 * Its data (courier, company, GPS options, today's tasks) is loaded from company.json beside it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CompanyServer implements HttpHandler {
    public static final int PORT = 8089;
    public static final String DATA_FILE = "stubs/standin/company.json";
    /** The SMS text carries this link; the app reads the token from its last six digits. */
    public static final String LOGIN_LINK = "http://api.service.example/v1/account/gotoplay#";
    private static final String COOKIE = "JSESSIONID";
    /** The date format of the app's IsoDateUtil. */
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final String[] TODAY_FIELDS = {"timeFrom", "timeTo", "payDate"};

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final String account;
    private final JSONObject person;
    private final JSONObject company;
    private final JSONObject gps;
    private final Map<String, JSONObject> tasks = new LinkedHashMap<>();
    private final Set<String> sessions = new HashSet<>();
    private final List<String> outbox = new ArrayList<>();
    private final List<String> order = new ArrayList<>();
    private final List<String> subscriptions = new ArrayList<>();
    private final List<JSONObject> positions = new ArrayList<>();
    private String token;
    private boolean personAssigned = true;
    private boolean smsAvailable = true;

    private CompanyServer(int port) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        account = data.getString("account");
        person = data.getJSONObject("person");
        company = data.getJSONObject("company");
        gps = data.getJSONObject("gps");
        JSONArray list = data.getJSONArray("tasks");
        for (int i = 0; i < list.length(); i++) {
            putTask(list.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/", this);
        server.start();
    }

    public static CompanyServer start(int port) throws IOException, JSONException {
        return new CompanyServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start(PORT);
        System.out.println("Company server stand-in on http://127.0.0.1:" + PORT + "/v1/");
    }

    // region state for tests

    /** The SMS texts sent so far, oldest first. */
    public synchronized List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    /** A copy of the task as the server keeps it (plus reason, comment, isNotificated, executionDate once set), or null. */
    public synchronized JSONObject task(String id) throws JSONException {
        JSONObject task = tasks.get(id);
        return task == null ? null : new JSONObject(task.toString());
    }

    public synchronized int taskState(String id) throws JSONException {
        return tasks.get(id).getJSONArray("state").getInt(0);
    }

    /**
     * Adds the task or replaces the one with its id, as the dispatcher does; "HH:mm" in timeFrom,
     * timeTo and payDate means that time today.
     */
    public synchronized void putTask(JSONObject task) throws JSONException {
        String now = iso(ZonedDateTime.now());
        for (String field : TODAY_FIELDS) {
            String value = task.optString(field);
            if (value.matches("\\d\\d:\\d\\d")) {
                task.put(field, today(value));
            }
        }
        if (!task.has("createdOn")) {
            task.put("createdOn", now);
        }
        task.put("modifiedOn", now);
        task.put("modifiedBy", "dispatcher");
        JSONArray products = task.optJSONArray("products");
        for (int i = 0; products != null && i < products.length(); i++) {
            products.getJSONObject(i).put("modifiedOn", now);
        }
        tasks.put(task.getString("id"), task);
    }

    public synchronized void removeTask(String id) {
        tasks.remove(id);
    }

    /** Task ids in the order of the last ChangeOrder. */
    public synchronized List<String> order() {
        return new ArrayList<>(order);
    }

    /** The posted positions (LocationDto JSON), oldest first. */
    public synchronized List<JSONObject> positions() {
        return new ArrayList<>(positions);
    }

    public synchronized List<String> subscriptions() {
        return new ArrayList<>(subscriptions);
    }

    /** An unassigned courier logs in with no person, and settings/person answers 404. */
    public synchronized void setPersonAssigned(boolean assigned) {
        personAssigned = assigned;
    }

    /** With the SMS gateway down, SendToken answers 503. */
    public synchronized void setSmsAvailable(boolean available) {
        smsAvailable = available;
    }

    // endregion

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath().substring("/v1/".length());
            answer = answer(exchange.getRequestMethod() + " " + path, exchange, body);
        } catch (JSONException | RuntimeException e) {
            answer = state(500, "bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Connection", "close"); // no kept connection outlives a stop: a PUT or POST on one is not retried
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JSONObject answer(String call, HttpExchange exchange, String body) throws JSONException {
        switch (call) {
            case "GET account/SendToken":
                return sendToken();
            case "POST account/LoginByToken":
                return login(new JSONObject(body).optString("token"), exchange);
            default:
                break;
        }
        if (!sessions.contains(session(exchange))) {
            return state(400, "authentication failed");
        }
        switch (call) {
            case "GET settings/person":
                return personAssigned ? data(person) : state(404, "person not assigned");
            case "GET settings/company":
                JSONObject answer = new JSONObject(company.toString());
                answer.put("From", today(company.getString("From")));
                answer.put("To", today(company.getString("To")));
                return data(answer);
            case "GET settings/gps":
                JSONArray options = new JSONArray();
                for (Iterator<String> keys = gps.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    options.put(new JSONObject().put("key", key).put("value", gps.get(key).toString()));
                }
                return data(options);
            case "POST push/subscribe":
                String regId = new JSONObject(body).getString("regId");
                if (!subscriptions.contains(regId)) {
                    subscriptions.add(regId);
                }
                return state(200, null);
            case "POST positions":
                positions.add(new JSONObject(body));
                return state(200, null);
            case "GET tasks":
                return tasks(exchange.getRequestURI().getRawQuery());
            case "PUT tasks/setstate":
                return setState(new JSONArray(body));
            case "PUT tasks/ChangeOrder":
                return changeOrder(new JSONArray(body));
            case "PUT tasks/SetExecutionDate":
                JSONArray dates = new JSONArray(body);
                for (int i = 0; i < dates.length(); i++) {
                    JSONObject item = dates.getJSONObject(i);
                    JSONObject task = tasks.get(item.getString("Id"));
                    if (task == null) {
                        return state(404, "no task " + item.getString("Id"));
                    }
                    task.put("executionDate", checkedIso(item.getString("DateTime")));
                }
                return state(200, null);
            case "PUT tasks/SetTaskDeliveringTime":
                JSONObject window = new JSONObject(body);
                JSONObject task = tasks.get(window.getString("id"));
                if (task == null) {
                    return state(404, "no task " + window.getString("id"));
                }
                task.put("timeFrom", checkedIso(window.getString("from")));
                task.put("timeTo", checkedIso(window.getString("to")));
                changedByCourier(task);
                return state(200, null);
            default:
                return state(501, "unknown call " + call);
        }
    }

    private JSONObject sendToken() {
        if (!smsAvailable) {
            return state(503, "SMS not sent");
        }
        token = String.format("%06d", random.nextInt(1000000));
        String sms = "Your login code " + token + ": " + LOGIN_LINK + token;
        outbox.add(sms);
        System.out.println("SMS: " + sms);
        return state(200, null);
    }

    private JSONObject login(String given, HttpExchange exchange) throws JSONException {
        if (token == null || !token.equals(given)) {
            return state(400, "authentication failed");
        }
        token = null;
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.add(session);
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
        return data(new JSONObject().put("id", account).put("deviceId", UUID.randomUUID().toString())
                .put("person", personAssigned ? person : JSONObject.NULL));
    }

    /** Without ids: each task's summary; with ids: those tasks whole; state 404 when there are none. */
    private JSONObject tasks(String query) throws JSONException {
        List<String> ids = new ArrayList<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("ids=")) {
                ids.add(URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8));
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject task : tasks.values()) {
            if (ids.isEmpty()) {
                list.put(new JSONObject(task, new String[]{"id", "state", "modifiedOn", "modifiedBy", "taskNumber"}));
            } else if (ids.contains(task.getString("id"))) {
                list.put(task);
            }
        }
        return list.length() == 0 ? state(404, "no tasks") : data(list);
    }

    private JSONObject setState(JSONArray items) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject task = tasks.get(item.getString("Id"));
            if (task == null) {
                return state(404, "no task " + item.getString("Id"));
            }
            task.put("state", new JSONArray().put(item.getInt("State")));
            // put with null drops the key, so each change keeps only its own reason and comment.
            task.put("reason", item.opt("Reason"));
            task.put("comment", item.opt("Comment"));
            task.put("isNotificated", item.opt("isNotificated"));
            changedByCourier(task);
        }
        return state(200, null);
    }

    /** Items are task ids in their new order, or "id@position". */
    private JSONObject changeOrder(JSONArray items) throws JSONException {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            String[] item = items.getString(i).split("@");
            JSONObject task = tasks.get(item[0]);
            if (task == null) {
                return state(404, "no task " + item[0]);
            }
            task.put("order", item.length > 1 ? Integer.parseInt(item[1]) : i + 1);
            ids.add(item[0]);
        }
        order.clear();
        order.addAll(ids);
        return state(200, null);
    }

    private void changedByCourier(JSONObject task) throws JSONException {
        task.put("modifiedOn", iso(ZonedDateTime.now()));
        task.put("modifiedBy", person.getString("nicName"));
    }

    private static String session(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(COOKIE)) {
                    return pair[1];
                }
            }
        }
        return "";
    }

    private static JSONObject state(int state, String message) {
        try {
            return new JSONObject().put("state", state).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject data(Object data) throws JSONException {
        return state(200, null).put("data", data);
    }

    private static String iso(ZonedDateTime time) {
        return ISO.format(time);
    }

    private static String today(String hoursMinutes) {
        return iso(ZonedDateTime.of(LocalDate.now(), LocalTime.parse(hoursMinutes), ZoneId.systemDefault()));
    }

    /** Throws on a date that isn't in the app's format. */
    private static String checkedIso(String date) {
        return iso(ZonedDateTime.parse(date, ISO));
    }
}
