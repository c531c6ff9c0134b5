// Part of the backend stand-in (server.StubServer) for the app's own server: password recovery, log out, pages, feedback and the user's own data.
package server;

import static server.StubServer.FAIL;
import static server.StubServer.checkSign;
import static server.StubServer.obj;
import static server.StubServer.str;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * 功能描述：后台替身 · password recovery, log out, pages, feedback and the user's own data
 * <p>
 * login/getSn sends a reset code to a registered phone, login/checkSn checks it and
 * login/findPassword sets the new password with it; user/loginOut ends the token; help/suggestionAdd
 * keeps the feedback; user/updateUser renames, user/updatePassword changes the password after the old
 * one, user/uploadUserFace keeps the picture (as PNG) and answers its new URL.
 */
public class Account {
	private final StubServer s;
	/** The last reset code sent to each phone. */
	private final Map<String, String> resetCodes = new HashMap<String, String>();
	/** The feedback of each userId, oldest first. */
	private final Map<Integer, List<String>> suggestions = new HashMap<Integer, List<String>>();
	/** The image name of each userId's uploaded face. */
	private final Map<Integer, String> faces = new HashMap<Integer, String>();
	private int uploads;

	Account(StubServer s) {
		this.s = s;
		s.route("login/getSn", this::getSn);
		s.route("login/checkSn", this::checkSn);
		s.route("login/findPassword", this::findPassword);
		s.route("user/loginOut", this::loginOut);
		s.route("help/suggestionAdd", this::suggestionAdd);
		s.route("user/updateUser", this::updateUser);
		s.route("user/updatePassword", this::updatePassword);
		s.route("user/uploadUserFace", this::uploadUserFace);
	}

	/** The last reset code login/getSn sent to phone, or null. */
	public String resetCode(String phone) {
		synchronized (s) {
			return resetCodes.get(phone);
		}
	}

	/** A copy of the feedback the user with phone sent, oldest first. */
	public List<String> suggestions(String phone) {
		synchronized (s) {
			StubServer.User u = s.users.get(phone);
			return u == null ? new ArrayList<String>() : new ArrayList<String>(suggestions.getOrDefault(u.userId, new ArrayList<String>()));
		}
	}

	/** The URL of u's face: the last one uploaded, else the default one. */
	String face(StubServer.User u) {
		return s.img(faces.getOrDefault(u.userId, "face" + u.userId + ".png"));
	}

	private Object getSn(JsonObject p) {
		String phone = str(p, "phone");
		if (!phone.matches("1\\d{10}"))
			throw new StubServer.Fail(FAIL, "手机号格式不正确");
		if (!s.users.containsKey(phone))
			throw new StubServer.Fail(FAIL, "该手机号未注册");
		resetCodes.put(phone, String.format("%06d", s.random.nextInt(1000000)));
		return "";
	}

	/** The user of the request's phone once sn is the code last sent to it. */
	private StubServer.User checked(JsonObject p) {
		String phone = str(p, "phone"), code = resetCodes.get(phone);
		if (code == null || !code.equals(str(p, "sn")))
			throw new StubServer.Fail(FAIL, "验证码错误");
		return s.users.get(phone);
	}

	private Object checkSn(JsonObject p) {
		checked(p);
		return "";
	}

	private Object findPassword(JsonObject p) {
		checkSign(p, "phone", "password", "sn");
		StubServer.User u = checked(p);
		if (str(p, "password").isEmpty())
			throw new StubServer.Fail(FAIL, "密码不能为空");
		u.password = str(p, "password");
		resetCodes.remove(u.phone);
		return "";
	}

	private Object loginOut(JsonObject p) {
		StubServer.User u = s.user(p);
		s.tokens.remove(u.token);
		u.token = "";
		return "";
	}

	private Object suggestionAdd(JsonObject p) {
		StubServer.User u = s.user(p);
		if (str(p, "postText").isEmpty())
			throw new StubServer.Fail(FAIL, "建议内容不能为空");
		suggestions.computeIfAbsent(u.userId, k -> new ArrayList<String>()).add(str(p, "postText"));
		return "";
	}

	private Object updateUser(JsonObject p) {
		StubServer.User u = s.user(p), other = s.userByName(str(p, "userName"));
		if (str(p, "userName").isEmpty())
			throw new StubServer.Fail(FAIL, "昵称不能为空");
		if (other != null && other != u)
			throw new StubServer.Fail(FAIL, "该昵称已被使用");
		u.userName = str(p, "userName");
		return "";
	}

	private Object updatePassword(JsonObject p) {
		StubServer.User u = s.user(p);
		checkSign(p, "oldPassword", "newPassword");
		if (!u.password.equals(str(p, "oldPassword")))
			throw new StubServer.Fail(FAIL, "原密码错误");
		if (str(p, "newPassword").isEmpty())
			throw new StubServer.Fail(FAIL, "密码不能为空");
		u.password = str(p, "newPassword");
		return "";
	}

	/** The picture of the multipart field file (Base64 from the transport), kept as PNG under a new name. */
	private Object uploadUserFace(JsonObject p) {
		StubServer.User u = s.user(p);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(str(p, "file"))));
			if (image == null)
				throw new StubServer.Fail(FAIL, "图片格式不正确");
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		String name = "face" + u.userId + "_" + ++uploads + ".png";
		faces.put(u.userId, name);
		s.putImage(name, png.toByteArray());
		s.putImage("face" + u.userId + ".png", png.toByteArray());
		return obj("imgUrl", s.img(name));
	}
}
