package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Stand-in for the app's REST server, which can't be had here. It is written from the calls in
 * service/APIInterface.java, keeps its state in memory, seeded from stubs/seed.json, and serves
 * it on 127.0.0.1. Tests and the start run it in-process.
 */
public class TicketServer {

    static final String[] STATUS = {"Waiting", "Service confirm", "Inprogress", "Hold", "Solved"};

    final HttpServer server;
    final JsonArray users;
    final JsonArray admins;
    public final Map<Integer, JsonObject> tickets = new LinkedHashMap<>();
    final Map<Integer, String> imageNames = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Set<String> tokens = new HashSet<>();
    int lastTicket, lastImage;

    /**
     * Starts a server on a free port of 127.0.0.1 and points the app's "olive.server" setting at it.
     */
    public static TicketServer start() throws IOException {
        TicketServer ticketServer = new TicketServer("stubs/seed.json");
        System.setProperty("olive.server", "http://127.0.0.1:" + ticketServer.server.getAddress().getPort() + "/");
        return ticketServer;
    }

    TicketServer(String seedFile) throws IOException {
        JsonObject seed;
        try (Reader reader = new FileReader(seedFile)) {
            seed = new Gson().fromJson(reader, JsonObject.class);
        }
        users = seed.getAsJsonArray("users");
        admins = seed.getAsJsonArray("admins");
        for (JsonElement image : seed.getAsJsonArray("images"))
            storeImage(Base64.getDecoder().decode(image.getAsString()));
        for (JsonElement ticket : seed.getAsJsonArray("tickets"))
            addTicket(ticket.getAsJsonObject());

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** A reply: the HTTP code, and a JSON or image body. */
    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    static Reply message(int code, String message) {
        return json(code, "message", new JsonPrimitive(message));
    }

    static Reply json(int code, String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return new Reply(code, "application/json", object.toString().getBytes(StandardCharsets.UTF_8));
    }

    void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/api/v1/".length()).split("/");
        byte[] body = readAll(exchange.getRequestBody());
        Reply reply;
        synchronized (this) {
            try {
                reply = route(exchange.getRequestMethod() + " " + path[0], path.length > 1 ? path[1] : null, body,
                        exchange.getRequestHeaders().getFirst("Authorization"), exchange.getRequestHeaders().getFirst("Content-Type"));
            } catch (RuntimeException e) {
                reply = message(400, String.valueOf(e.getMessage()));
            }
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    Reply route(String call, String arg, byte[] body, String authorization, String contentType) {
        switch (call) {
            case "POST userLogin": {
                String mobile = parse(body).get("mobile").getAsString();
                for (JsonElement user : users)
                    if (user.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
                        JsonObject data = new JsonObject();
                        data.add("user", user);
                        return json(200, "data", data);
                    }
                return message(401, "Unknown mobile number.");
            }
            case "POST auth": {
                JsonObject login = parse(body);
                for (JsonElement admin : admins)
                    if (admin.getAsJsonObject().get("name").equals(login.get("name"))
                            && admin.getAsJsonObject().get("password").equals(login.get("password"))) {
                        String token = UUID.randomUUID().toString();
                        tokens.add(token);
                        JsonObject data = new JsonObject();
                        data.addProperty("token", token);
                        return json(200, "data", data);
                    }
                return message(401, "Wrong name or password.");
            }
            case "GET open-tickes":
                return list(t -> t.get("user_id").getAsInt() == Integer.parseInt(arg) && t.get("status").getAsInt() != 4);
            case "GET close-tickes":
                return list(t -> t.get("user_id").getAsInt() == Integer.parseInt(arg) && t.get("status").getAsInt() == 4);
            case "GET rate-tickes":
                return list(t -> t.get("user_id").getAsInt() == Integer.parseInt(arg) && t.get("status").getAsInt() == 4 && !t.has("rating"));
            case "GET getTickets":
                return signedIn(authorization) ? list(t -> true) : message(401, "Not signed in.");
            case "GET ticketFilter":
                return signedIn(authorization) ? list(t -> t.get("status").getAsInt() == Integer.parseInt(arg)) : message(401, "Not signed in.");
            case "GET ticket": {
                JsonObject ticket = tickets.get(Integer.parseInt(arg));
                return ticket != null ? json(200, "data", detail(ticket)) : message(404, "No such ticket.");
            }
            case "DELETE ticket":
                return tickets.remove(Integer.parseInt(arg)) != null ? message(200, "Ticket deleted.") : message(404, "No such ticket.");
            case "PUT ticket": {
                if (!signedIn(authorization))
                    return message(401, "Not signed in.");
                JsonObject ticket = tickets.get(Integer.parseInt(arg));
                if (ticket == null)
                    return message(404, "No such ticket.");
                JsonObject update = parse(body);
                if (!isStatus(update.get("status")))
                    return message(400, "No such status.");
                ticket.add("status", update.get("status"));
                return message(200, "Ticket updated.");
            }
            case "PUT rating": {
                JsonObject ticket = tickets.get(Integer.parseInt(arg));
                if (ticket == null)
                    return message(404, "No such ticket.");
                if (ticket.get("status").getAsInt() != 4)
                    return message(400, "Only a solved ticket can be rated.");
                ticket.addProperty("rating", parse(body).get("rating").getAsFloat());
                return message(200, "Rating saved.");
            }
            case "POST createNew": {
                JsonObject ticket = parse(body);
                if (!isCustomer(ticket.get("user_id").getAsInt()))
                    return message(400, "No such customer.");
                JsonArray names = new JsonArray();
                for (JsonElement imageId : ticket.getAsJsonArray("imageId")) {
                    if (!imageNames.containsKey(imageId.getAsInt()))
                        return message(400, "No such image.");
                    names.add(imageNames.get(imageId.getAsInt()));
                }
                ticket.add("images", names);
                ticket.remove("imageId");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                ticket.addProperty("createdAt", format.format(new Date()));
                addTicket(ticket);
                return json(200, "data", tickets.get(lastTicket));
            }
            case "POST imageUpload": {
                String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
                String text = new String(body, StandardCharsets.ISO_8859_1);
                int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
                int end = text.indexOf("\r\n" + boundary, start);
                if (start < 4 || end < 0)
                    return message(400, "No file.");
                JsonObject data = new JsonObject();
                data.addProperty("image", storeImage(Arrays.copyOfRange(body, start, end)));
                data.addProperty("id", lastImage);
                return json(200, "data", data);
            }
            case "GET image":
                return images.containsKey(arg) ? new Reply(200, "image/jpeg", images.get(arg)) : message(404, "No such image.");
            default:
                return message(404, "No such call.");
        }
    }

    boolean signedIn(String authorization) {
        return authorization != null && authorization.toLowerCase().startsWith("bearer ") && tokens.contains(authorization.substring(7));
    }

    static boolean isStatus(JsonElement status) {
        return status != null && status.getAsInt() >= 0 && status.getAsInt() < STATUS.length;
    }

    boolean isCustomer(int userId) {
        JsonObject user = user(userId);
        return user != null && user.get("userType").getAsInt() == 2;
    }

    JsonObject user(int userId) {
        for (JsonElement user : users)
            if (user.getAsJsonObject().get("id").getAsInt() == userId)
                return user.getAsJsonObject();
        return null;
    }

    void addTicket(JsonObject ticket) {
        if (!isStatus(ticket.get("status")))
            throw new IllegalArgumentException("No such status.");
        lastTicket++;
        ticket.addProperty("id", lastTicket);
        ticket.addProperty("ticketId", String.format("TKT%04d", lastTicket));
        tickets.put(lastTicket, ticket);
    }

    String storeImage(byte[] image) {
        lastImage++;
        String name = "image" + lastImage + ".jpg";
        imageNames.put(lastImage, name);
        images.put(name, image);
        return name;
    }

    Reply list(Predicate<JsonObject> filter) {
        JsonArray data = new JsonArray();
        for (JsonObject ticket : tickets.values())
            if (filter.test(ticket)) {
                JsonObject row = new JsonObject();
                row.add("id", ticket.get("id"));
                row.add("ticketId", ticket.get("ticketId"));
                row.addProperty("status", STATUS[ticket.get("status").getAsInt()]);
                row.add("createdAt", ticket.get("createdAt"));
                data.add(row);
            }
        return json(200, "data", data);
    }

    JsonObject detail(JsonObject ticket) {
        JsonObject data = ticket.deepCopy();
        data.addProperty("status", STATUS[ticket.get("status").getAsInt()]);
        data.add("user", user(ticket.get("user_id").getAsInt()));
        JsonArray images = new JsonArray();
        for (JsonElement name : ticket.getAsJsonArray("images")) {
            JsonObject image = new JsonObject();
            image.add("image", name);
            images.add(image);
        }
        data.add("images", images);
        return data;
    }

    static JsonObject parse(byte[] body) {
        return new Gson().fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
