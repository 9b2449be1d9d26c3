/*
 * Sends requests to the high-score server through the endpoint, post-stream and response helpers
 * of ServerLink. Each method opens a connection, writes one or more commands as a UTF name
 * followed by their arguments, reads an int result and sometimes a UTF string, then closes what it
 * opened. Caught errors leave the result at its default of -1 or 0, except in the two stream
 * methods, which hand an open response stream to the caller.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.HttpConnection;

public final class HighScoreClient extends ServerLink {


    /**
     * Returns the server's int result, or -1 on any failure; the text that follows is appended to
     * statusOut only when one is given. A null name or tag is sent as an empty string, because
     * writeUTF cannot take null.
     */
    public static int submitHighScore(int score, String name, String tag, StringBuffer statusOut) {
        int result = -1;
        HttpConnection conn = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        try {
            conn = openEndpoint();
            out = openPostStream(conn, 1);
            out.writeUTF("addHighScore");
            out.writeInt(score);
            out.writeUTF(name == null ? "" : name);
            out.writeUTF(tag == null ? "" : tag);
            in = openResponse(conn);
            result = in.readInt();
            if(statusOut != null) {
                statusOut.append(in.readUTF());
            }
        } catch(Exception e) {
        } finally {
            closeAll(in, out, conn);
        }
        return result;
    }

    /**
     * Sends list.count score commands in one request and reads one status per entry, in the same
     * order. Each status overwrites values[i]; a status of 0 or more is followed by a string that
     * replaces labels[i], while a negative one has no string. The result is the last non-negative
     * status, or -1 if there is none.
     */
    public static int submitHighScores(LevelNode list) {
        int result = -1;
        HttpConnection conn = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        try {
            conn = openEndpoint();
            out = openPostStream(conn, list.count);
            for(int i = 0; i < list.count; i++) {
                out.writeUTF("addHighScore");
                out.writeInt(list.values[i]);
                out.writeUTF(list.names[i] == null ? "" : list.names[i]);
                out.writeUTF(list.labels[i] == null ? "" : list.labels[i]);
            }
            in = openResponse(conn);
            for(int i = 0; i < list.count; i++) {
                int status = in.readInt();
                list.values[i] = status;
                if(status >= 0) {
                    result = status;
                    list.labels[i] = in.readUTF();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            closeAll(in, out, conn);
        }
        return result;
    }

    // The returned response stream stays open for the caller to read.
    public static DataInputStream getHighScoreStream(int mode, int limit, String name) {
        HttpConnection conn = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        try {
            conn = openEndpoint();
            out = openPostStream(conn, 1);
            out.writeUTF("getHighScore");
            out.writeInt(mode);
            out.writeInt(limit);
            out.writeUTF(name == null ? "" : name);
            in = openResponse(conn);
            int count = in.readInt();
            if(count < 0) {
                in.close();
                in = null;
            }
        } catch(Exception e) {
            closeAll(in, out, conn);
            in = null;
            out = null;
            conn = null;
        } finally {
            closeAll(null, out, in == null ? conn : null);
        }
        return in;
    }

    // The returned response stream stays open for the caller to read.
    public static DataInputStream getHighScoresStream(int mode, int limit, String[] names, int count) {
        HttpConnection conn = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        try {
            conn = openEndpoint();
            out = openPostStream(conn, count);
            for(int i = 0; i < count; i++) {
                out.writeUTF("getHighScore");
                out.writeInt(mode);
                out.writeInt(limit);
                out.writeUTF(names[i] == null ? "" : names[i]);
            }
            in = openResponse(conn);
        } catch(Exception e) {
            closeAll(null, out, conn);
            out = null;
            in = null;
            conn = null;
        } finally {
            closeAll(null, out, in == null ? conn : null);
        }
        return in;
    }

    /**
     * Returns the server's int result, or 0 on failure, and appends the returned text to valueOut
     * when one is given.
     */
    public static int lookupUserProp(String key, StringBuffer valueOut) {
        int result = 0;
        HttpConnection conn = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        try {
            conn = openEndpoint();
            out = openPostStream(conn, 1);
            out.writeUTF("LookupUserProp");
            out.writeUTF(key);
            in = openResponse(conn);
            result = in.readInt();
            if(valueOut != null) {
                valueOut.append(in.readUTF());
            }
        } catch(Exception e) {
        } finally {
            closeAll(in, out, conn);
        }
        return result;
    }

    public static int setUserProp(String key, String value) {
        int result = 0;
        HttpConnection conn = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        try {
            conn = openEndpoint();
            out = openPostStream(conn, 1);
            out.writeUTF("SetUserProp");
            out.writeUTF(key);
            out.writeUTF(value);
            in = openResponse(conn);
            result = in.readInt();
        } catch(Exception e) {
        } finally {
            closeAll(in, out, conn);
        }
        return result;
    }

    /**
     * The user is written only when non-null, so without one the body holds just the rating.
     */
    public static int rateGame(int rating, String user) {
        int result = 0;
        HttpConnection conn = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        try {
            conn = openEndpoint();
            out = openPostStream(conn, 1);
            out.writeUTF("RATEGAME");
            out.writeInt(rating);
            if(user != null) {
                out.writeUTF(user);
            }
            in = openResponse(conn);
            result = in.readInt();
        } catch(Exception e) {
        } finally {
            closeAll(in, out, conn);
        }
        return result;
    }

    /**
     * The code is sent only when non-null; the message that follows the result is appended to
     * msgOut.
     */
    public static int registerUser(String name, String code, StringBuffer msgOut) {
        int result = 0;
        HttpConnection conn = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        try {
            conn = openEndpoint();
            out = openPostStream(conn, 1);
            out.writeUTF("REGISTERUSER");
            out.writeUTF(name);
            if(code != null) {
                out.writeUTF(code);
            }
            in = openResponse(conn);
            result = in.readInt();
            msgOut.append(in.readUTF());
        } catch(Exception e) {
        } finally {
            closeAll(in, out, conn);
        }
        return result;
    }
}
