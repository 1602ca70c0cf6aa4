/*
 * Stand-in API server, part of apiserver.ApiServer: members (visitors by device id, SMS, QQ and
 * WeChat logins, tokens, nick and phone), SMS codes (printed to standard output in place of a
 * text message) and feedback with the stand-in staff's answers, all in memory.
 */
package apiserver;

import apiserver.ApiServer.Refused;
import apiserver.ApiServer.Req;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Members {

    /** A member; the non-transient fields are the app's UserInfo JSON. */
    static class Member {
        String id, token, nick, headUrl = "", phone = "";
        boolean isRegister;
        transient String device, unionid;
        transient final Set<String> loves = new LinkedHashSet<>();
        transient final List<Advice> advice = new ArrayList<>();

        Member info() {
            Member m = new Member();
            m.id = id;
            m.token = token;
            m.nick = nick;
            m.headUrl = headUrl;
            m.phone = phone;
            m.isRegister = isRegister;
            return m;
        }
    }

    /** The app's FBMessage JSON. */
    static class Advice {
        int fbType;
        String message, answer, createTime, updateTime;
        boolean isRead, isAnswer;

        Advice copy() {
            Advice a = new Advice();
            a.fbType = fbType;
            a.message = message;
            a.answer = answer;
            a.createTime = createTime;
            a.updateTime = updateTime;
            a.isRead = isRead;
            a.isAnswer = isAnswer;
            return a;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final List<Member> all = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>(); // phone -> code

    void route(Map<String, ApiServer.Handler> r) {
        r.put("member/register4Visitor", this::visitor);
        r.put("member/registerSmsCode", q -> {
            sendCode(phone(q.need("phone")));
            return ApiServer.ok();
        });
        r.put("member/smsLogin", this::smsLogin);
        r.put("member/loginByQQ", q -> social(q, "qq:"));
        r.put("member/loginByWeiXin", q -> social(q, "wx:"));
        r.put("member/myself", q -> one(q.member));
        r.put("member/logout", this::logout);
        r.put("member/forgotPwdSmsCode", this::codeToOwnPhone);
        r.put("member/changePhone", this::changePhone);
        r.put("member/bindPhone", this::bindPhone);
        r.put("member/updateNickName", this::nick);
        r.put("advice/newAdvice", this::newAdvice);
        r.put("advice/noRead", this::noRead);
        r.put("advice/myAdvice", this::myAdvice);
    }

    synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    synchronized Member byToken(String token) {
        for (Member m : all) if (token.equals(m.token)) return m;
        return null;
    }

    synchronized Member byId(String id) {
        for (Member m : all) if (id.equals(m.id)) return m;
        throw new Refused("unknown member");
    }

    private Member find(String field, String value) {
        for (Member m : all) {
            String v = field.equals("device") ? m.device : field.equals("phone") ? m.phone : m.unionid;
            if (value.equals(v)) return m;
        }
        return null;
    }

    private Member create(String nick, boolean register) {
        Member m = new Member();
        m.id = String.valueOf(1001 + all.size());
        m.nick = nick;
        m.isRegister = register;
        all.add(m);
        return m;
    }

    private List<Member> one(Member m) {
        return Collections.singletonList(m.info());
    }

    private List<Member> login(Member m) {
        m.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        return one(m);
    }

    private static String phone(String p) {
        if (!p.matches("1\\d{10}")) throw new Refused("invalid phone number");
        return p;
    }

    private void sendCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": your verification code is " + code);
    }

    /** Takes the code sent to phone, once. */
    private void useCode(String phone, String code) {
        if (!code.equals(codes.get(phone))) throw new Refused("wrong verification code");
        codes.remove(phone);
    }

    private synchronized Object visitor(Req q) {
        String device = q.need("username");
        Member m = find("device", device);
        if (m == null || m.isRegister) {
            m = create("Visitor" + (1001 + all.size()), false);
            m.device = device;
        }
        return login(m);
    }

    private synchronized Object smsLogin(Req q) {
        String phone = phone(q.need("username"));
        useCode(phone, q.need("validCode"));
        Member m = find("phone", phone);
        if (m == null) {
            m = create("User" + phone.substring(7), true);
            m.phone = phone;
        }
        return login(m);
    }

    private synchronized Object social(Req q, String kind) {
        String unionid = kind + q.need("unionid");
        Member m = find("unionid", unionid);
        if (m == null) {
            m = create(q.get("nickname").isEmpty() ? "User" + (1001 + all.size()) : q.get("nickname"), true);
            m.unionid = unionid;
            m.headUrl = q.get("headimgurl");
        }
        return login(m);
    }

    private synchronized Object logout(Req q) {
        q.member.token = null;
        return ApiServer.ok();
    }

    private synchronized Object codeToOwnPhone(Req q) {
        if (q.member.phone.isEmpty()) throw new Refused("no phone bound to this account");
        sendCode(q.member.phone);
        return Collections.singletonList(q.member.phone.substring(0, 3) + "****" + q.member.phone.substring(7));
    }

    private String freePhone(Member m, String phone) {
        Member other = find("phone", phone(phone));
        if (other != null && other != m) throw new Refused("this phone is bound to another account");
        return phone;
    }

    private synchronized Object changePhone(Req q) {
        String phone = freePhone(q.member, q.need("username"));
        if (q.member.phone.isEmpty()) throw new Refused("no phone bound to this account");
        useCode(q.member.phone, q.need("validCode"));
        q.member.phone = phone;
        return one(q.member);
    }

    private synchronized Object bindPhone(Req q) {
        String phone = freePhone(q.member, q.need("username"));
        useCode(phone, q.need("validCode"));
        q.member.phone = phone;
        q.member.isRegister = true;
        return one(q.member);
    }

    private synchronized Object nick(Req q) {
        String nick = q.need("nickName");
        if (nick.length() > 20) throw new Refused("nick name too long");
        q.member.nick = nick;
        return ApiServer.ok();
    }

    private synchronized Object newAdvice(Req q) {
        Member m = byId(q.need("memberId"));
        Advice a = new Advice();
        a.fbType = q.get("adviceType").matches("\\d+") ? Integer.parseInt(q.get("adviceType")) : 0;
        a.message = q.need("context");
        a.answer = "Thank you, " + (q.get("nickName").isEmpty() ? m.nick : q.get("nickName"))
                + ". Our staff have read your message and will look into it.";
        a.isAnswer = true;
        a.createTime = a.updateTime = String.valueOf(System.currentTimeMillis());
        m.advice.add(0, a);
        return ApiServer.ok();
    }

    private synchronized Object noRead(Req q) {
        int n = 0;
        for (Advice a : byId(q.need("memberId")).advice) if (a.isAnswer && !a.isRead) n++;
        return Collections.singletonList(n);
    }

    /** The member's advice, newest first, as it was before this read marked the answers read. */
    private synchronized Object myAdvice(Req q) {
        List<Advice> out = new ArrayList<>();
        for (Advice a : byId(q.need("memberId")).advice) {
            out.add(a.copy());
            if (a.isAnswer) a.isRead = true;
        }
        return out;
    }
}
