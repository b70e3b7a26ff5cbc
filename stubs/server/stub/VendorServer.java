// Stand-in for the vendor's server: serves clients/sampleclient/ from stubs/data, writing its own address where
// a plist says {base}; checks logins against stubs/data/members.txt; keeps and prints device registrations.
// Run from the project's root: java stubs/server/stub/VendorServer.java PORT
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class VendorServer {

    public static final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        System.out.println("Vendor stand-in on http://127.0.0.1:" + start(Integer.parseInt(args[0])).getAddress().getPort() + "/");
    }

    // Starts on the port given (0: any free one)
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/clients/sampleclient/", exchange -> {
            Path file = Path.of("stubs/data" + exchange.getRequestURI().getPath());
            if (!Files.isRegularFile(file))
                reply(exchange, 404, "Not found".getBytes());
            else if (file.toString().endsWith(".plist"))
                reply(exchange, 200, Files.readString(file).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
            else
                reply(exchange, 200, Files.readAllBytes(file));
        });
        server.createContext("/login", exchange -> {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String answer = "<p class=\"errortext\">Incorrect username or password</p>";
            for (String line : Files.readAllLines(Path.of("stubs/data/members.txt"))) {
                String[] member = line.split(" ");
                if (member[0].equals(query.get("username")) && member[1].equals(query.get("password")))
                    answer = "<p>Welcome, securitylevel=" + member[2] + "</p>";
            }
            reply(exchange, 200, answer.getBytes());
        });
        server.createContext("/register", exchange -> {
            Map<String, String> registration = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            registrations.add(registration);
            System.out.println("Registered device: " + registration);
            reply(exchange, 200, "OK".getBytes());
        });
        server.start();
        return server;
    }

    static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] keyValue = pair.split("=", 2);
            values.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
