// Stand-in for the game operator's real-name verification server, which can't be had here.
// Run: java stubs/VerifyServer.java (serves POST /verify on 127.0.0.1:8181).
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static java.nio.charset.StandardCharsets.UTF_8;

public class VerifyServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8181), 0);
        server.createContext("/verify", exchange -> {
            String name = "", id = "";
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String value = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), UTF_8);
                name = pair.startsWith("name=") ? value : name;
                id = pair.startsWith("idCard=") ? value : id;
            }
            byte[] answer = verify(name, id).getBytes(UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    static String verify(String name, String id) {
        if (name.trim().isEmpty()) {
            return answer(1, "姓名不能为空", 0, "");
        }
        if (!id.matches("\\d{17}[\\dX]")) {
            return answer(2, "身份证号应为17位数字加1位数字或X", 0, "");
        }
        LocalDate birth = null;
        LocalDate today = LocalDate.now();
        try {
            // BASIC_ISO_DATE is strict, so a day such as 0230 is refused.
            birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
        }
        if (birth == null || birth.isAfter(today)) {
            return answer(3, "身份证号中的出生日期无效", 0, "");
        }
        // GB 11643: the weight of place i is 2^(17-i) mod 11.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        if (id.charAt(17) != "10X98765432".charAt(sum % 11)) {
            return answer(4, "身份证号校验位错误", 0, "");
        }
        if (birth.plusYears(18).isAfter(today)) {
            return answer(0, "认证成功", 5400, "今日游戏时间已用完，请注意休息");
        }
        return answer(0, "认证成功", 0, "");
    }

    static String answer(int code, String message, int totalPlayTime, String logoutMessage) {
        return "{\"code\":" + code + ",\"message\":\"" + message + "\",\"totalPlayTime\":" + totalPlayTime
                + ",\"logoutMessage\":\"" + logoutMessage + "\"}";
    }
}
