/*
 * Replacement for the Authorize.Net AIM card gateway, at /gateway/transact.dll: checks the posted
 * x_ fields (merchant login and transaction key from stubs/data/gateway.json, amount, card number,
 * expiry, card code) and answers the AIM comma reply
 * respcode,subcode,reasoncode,reasontext,authcode,avs,transid,invoice,description,amount,method,type,custid,firstname.
 * Valid cards are declined (2) unless a test called setApproving(true). Every posted transaction is kept.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Gateway {

	private static final Pattern EXPIRY = Pattern.compile("(\\d{2})[/-]?(\\d{4}|\\d{2})");
	private static final SecureRandom RANDOM = new SecureRandom();
	private static JsonArray merchants;
	private static volatile boolean approving = false;
	private static final List<Map<String, String>> transactions = new ArrayList<Map<String, String>>();
	private static long lastTransId = 2000000000L;

	public static void register(HttpServer s) throws IOException {
		merchants = JsonParser.parseString(StubServer.readData("gateway.json")).getAsJsonObject().getAsJsonArray("merchants");
		s.createContext("/gateway/transact.dll", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				StubServer.send(ex, 200, "text/plain; charset=utf-8", transact(StubServer.params(ex)).getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	/** Test hook: valid cards are approved (true) or declined (false, the default). */
	public static void setApproving(boolean approve) {
		approving = approve;
	}

	/** The transactions posted so far (card number masked), with their response fields. */
	public static List<Map<String, String>> transactions() {
		synchronized (transactions) {
			return new ArrayList<Map<String, String>>(transactions);
		}
	}

	private static String transact(Map<String, String> p) {
		String code = "3", reason, text, authCode = "", avs = "P", transId = "0";
		boolean merchant = false;
		for (JsonElement e : merchants) {
			JsonObject m = e.getAsJsonObject();
			if (AppBackend.str(m, "login").equals(p.get("x_login")) && AppBackend.str(m, "tran_key").equals(p.get("x_tran_key")))
				merchant = true;
		}
		String card = p.get("x_card_num") == null ? "" : p.get("x_card_num").trim();
		Calendar exp = expiry(p.get("x_exp_date"));
		if (!merchant) {
			reason = "13";
			text = "The merchant login ID or password is invalid or the account is inactive.";
		} else if (!validAmount(p.get("x_amount"))) {
			reason = "5";
			text = "A valid amount is required.";
		} else if (!card.matches("[0-9]{13,16}") || !luhn(card)) {
			reason = "6";
			text = "The credit card number is invalid.";
		} else if (exp == null) {
			reason = "7";
			text = "The credit card expiration date is invalid.";
		} else if (exp.before(Calendar.getInstance())) {
			reason = "8";
			text = "The credit card has expired.";
		} else if (p.get("x_card_code") == null || !p.get("x_card_code").trim().matches("[0-9]{3,4}")) {
			reason = "78";
			text = "The Card Code is invalid.";
		} else {
			synchronized (transactions) {
				transId = String.valueOf(++lastTransId);
			}
			if (approving) {
				code = "1";
				reason = "1";
				text = "This transaction has been approved.";
				authCode = String.format("%06X", RANDOM.nextInt(0x1000000));
				// The AVS code is fixed, and x_address and x_zip are never read, whereas the real
				// gateway derives it from the issuer's address check.
				avs = "Y";
			} else {
				code = "2";
				reason = "2";
				text = "This transaction has been declined.";
			}
		}
		String type = p.get("x_type") == null ? "AUTH_CAPTURE" : p.get("x_type");
		String amount = p.get("x_amount") == null ? "" : p.get("x_amount");
		String firstName = p.get("x_first_name") == null ? "" : p.get("x_first_name").replace(",", " ");

		Map<String, String> t = new LinkedHashMap<String, String>();
		t.put("x_login", p.get("x_login"));
		t.put("x_type", type);
		t.put("x_amount", amount);
		t.put("x_currency_code", p.get("x_currency_code"));
		t.put("x_card_num", card.length() > 4 ? "XXXX" + card.substring(card.length() - 4) : card);
		t.put("x_exp_date", p.get("x_exp_date"));
		t.put("x_first_name", p.get("x_first_name"));
		t.put("response_code", code);
		t.put("reason_code", reason);
		t.put("trans_id", transId);
		synchronized (transactions) {
			transactions.add(t);
		}
		// The reply is always fourteen comma-separated fields, ignoring x_delim_data and
		// x_delim_char, whereas Authorize.Net AIM returns its full field list with the delimiter
		// the request asks for.
		return code + ",1," + reason + "," + text + "," + authCode + "," + avs + "," + transId + ",,," + amount.replace(",", ".")
				+ ",CC," + type.replace(",", " ") + ",," + firstName;
	}

	private static boolean validAmount(String amount) {
		try {
			return amount != null && Double.parseDouble(amount) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static boolean luhn(String number) {
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				d *= 2;
				if (d > 9)
					d -= 9;
			}
			sum += d;
		}
		return sum % 10 == 0;
	}

	/** The first moment after the card's last valid month, or null when the date is unreadable. */
	private static Calendar expiry(String value) {
		Matcher m = EXPIRY.matcher(value == null ? "" : value.trim());
		if (!m.matches())
			return null;
		int month = Integer.parseInt(m.group(1));
		int year = Integer.parseInt(m.group(2));
		if (month < 1 || month > 12)
			return null;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year < 100 ? 2000 + year : year, month, 1);
		return c;
	}
}
