/*
 * Stand-in for the AI chat-completions service, on this machine: `java stubs/AiStub.java PORT`.
 * It answers from the text sent: to "Ερώτηση: …" with the page sentences that share most words
 * with the question, else with the first three sentences.
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class AiStub {
	public static void main(String[] a) throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(a[0])), 0);
		// Every path and method gets status 200, and the model, system message and Authorization
		// header are ignored; the real chat-completions service rejects a missing or invalid key
		// and writes its answer with a language model, not by word overlap.
		s.createContext("/", x -> {
			String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] out = ("{\"choices\":[{\"message\":{\"role\":\"assistant\",\"content\":\""
					+ esc(answer(lastContent(body))) + "\"}}]}").getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			x.sendResponseHeaders(200, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		s.start();
		System.out.println("AI stand-in on port " + a[0]);
	}

	/** The user message: the last "content" string of the request, unescaped. */
	static String lastContent(String json) {
		int i = json.lastIndexOf("\"content\":\"") + 11;
		StringBuilder b = new StringBuilder();
		for (char c; (c = json.charAt(i)) != '"'; i++) {
			if (c != '\\') { b.append(c); continue; }
			c = json.charAt(++i);
			if (c == 'u') { b.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16)); i += 4; }
			else b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c);
		}
		return b.toString();
	}

	static String answer(String user) {
		int from = user.indexOf("Κείμενο:\n") + 9, last = user.lastIndexOf('\n');
		List<String> sentences = new ArrayList<>();
		for (String t : user.substring(from, last).split("(?<=[.!?;])\\s+")) if (!t.isBlank()) sentences.add(t.trim());
		String ask = user.substring(last + 1);
		if (!ask.startsWith("Ερώτηση: ")) return String.join(" ", sentences.subList(0, Math.min(3, sentences.size())));
		Set<String> q = words(ask.substring(9));
		List<String> best = new ArrayList<>();
		int top = 0;
		for (String t : sentences) {
			Set<String> w = words(t);
			w.retainAll(q);
			if (w.size() > top) { top = w.size(); best.clear(); }
			if (w.size() == top && top > 0) best.add(t);
		}
		return best.isEmpty() ? "Το κείμενο δεν απαντά σε αυτό." : String.join(" ", best);
	}

	static Set<String> words(String s) {
		Set<String> w = new HashSet<>();
		for (String t : s.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) if (t.length() > 2) w.add(t);
		return w;
	}

	static String esc(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
	}
}
