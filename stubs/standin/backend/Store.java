/*
 * Stand-in for the backend's data: the in-memory state of the backend stand-in (Backend). Login
 * accounts (the login SDK's server), their sessions and SMS codes, and the app's users.
 */
package standin.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class Store {

    /** A login account: a mail address, or a phone number with its calling code. */
    public static class Account {
        public final String name;
        public final boolean mobile;
        /** MD5 hex of the password; null while none is set (accounts made by an SMS login). */
        public String passwordMd5;
        /** Asked to be deleted: login answers 8002 until the request is withdrawn. */
        public boolean deletionPending;
        public User user;

        Account(String name, boolean mobile) {
            this.name = name;
            this.mobile = mobile;
        }
    }

    /** A login session as the login SDK holds it (its id, token and AES key). */
    public static class Session {
        public final String id;
        public final String token;
        public final String key;
        public final Account account;

        Session(String id, String token, String key, Account account) {
            this.id = id;
            this.token = token;
            this.key = key;
            this.account = account;
        }
    }

    /** An app user, made at the account's first login. */
    public static class User {
        public final int uid;
        public final int eid;
        public final int ccid;
        public final String urs;
        public final String mobile;
        public String nickname;
        public String purl = "";
        public int ptype = 1;
        public int gender = 2;
        public String sign = "";
        public String birthday = "";
        public String province = "";
        public String city = "";
        public int stealth;
        public String label = "";
        public int level = 1;
        public int wealthLevel;
        public int pLevel;
        public int vLevel;
        /** The token 3/28 gives, which signs the request for a JWT; null before. */
        public String userToken;
        /** The cc token pushed at login (6144/80), which the upload service takes; null before. */
        public String ccToken;
        /** The auto-playback switch (0 off, 1 on) and whether the app shows it (1). */
        public int playbackSwitch;
        public int showPlaybackSwitch = 1;
        /** Currencies by the names the replies use (free, paid, generalgold, ...); absent is 0. */
        public final Map<String, Integer> wallet = new HashMap<>();

        User(int uid, String urs, String mobile) {
            this.uid = uid;
            this.eid = uid;
            this.ccid = uid - 100000;
            this.urs = urs;
            this.mobile = mobile;
            this.nickname = "用户" + ccid;
        }

        public int coins(String name) {
            Integer value = wallet.get(name);
            return value == null ? 0 : value;
        }
    }

    private static final SecureRandom random = new SecureRandom();

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> sessionsById = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, User> usersByJwt = new HashMap<>();
    private int nextUid = 100001;

    /** Adds (or gives a new password to) a login account; a name without '@' is a phone number. */
    public synchronized Account addAccount(String name, String password) {
        Account account = account(name, true);
        account.passwordMd5 = password == null ? null : md5(password);
        return account;
    }

    public synchronized Account account(String name, boolean create) {
        Account account = accounts.get(name);
        if (account == null && create) {
            account = new Account(name, name.indexOf('@') < 0);
            accounts.put(name, account);
        }
        return account;
    }

    /** A new SMS code for the phone number; the last one sent is the one that counts. */
    public synchronized String newSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        return code;
    }

    /** The code last sent to mobile, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Uses up the code when it matches. */
    public synchronized boolean checkSmsCode(String mobile, String code) {
        if (code != null && code.equals(smsCodes.get(mobile))) {
            smsCodes.remove(mobile);
            return true;
        }
        return false;
    }

    public synchronized Session newSession(Account account) {
        Session session = new Session(randomHex(16), randomHex(32), randomHex(16), account);
        sessionsById.put(session.id, session);
        return session;
    }

    /** The session with this id and token, or null. */
    public synchronized Session session(String id, String token) {
        Session session = id == null ? null : sessionsById.get(id);
        return session != null && session.token.equals(token) ? session : null;
    }

    /** The account's user, made on its first call. */
    public synchronized User user(Account account) {
        if (account.user == null) {
            account.user = new User(nextUid++, account.name, account.mobile ? account.name : "");
            users.put(account.user.uid, account.user);
        }
        return account.user;
    }

    public synchronized User user(int uid) {
        return users.get(uid);
    }

    public synchronized String newJwt(User user) {
        String jwt = randomHex(24);
        usersByJwt.put(jwt, user);
        return jwt;
    }

    /** The user the JWT was given to, or null. */
    public synchronized User jwtUser(String jwt) {
        return usersByJwt.get(jwt);
    }

    public static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return hex(value);
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
