/*
 * Talks to an HTTP endpoint named by the MIDlet's application properties. openEndpoint opens the
 * connection, openPostStream sends a POST with a request header built from further properties,
 * openResponse reads past the reply's header, and closeAll releases everything. init must run
 * first, because each method reads the static MIDlet and the played-at-end text it stores.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public class ServerLink {
    public static MIDlet midlet;
    public static String m_playedAtEnd = "";

    public static void init(MIDlet midlet, String m_playedAtEnd) {
        ServerLink.midlet = midlet;
        ServerLink.m_playedAtEnd = m_playedAtEnd;
    }

    public static HttpConnection openEndpoint() throws IOException {
        // The URL comes from the UNITYENTRYPOINT property; if that property is missing, the trim
        // throws before any connection is opened.
        return (HttpConnection) Connector.open(midlet.getAppProperty("UNITYENTRYPOINT").trim());
    }

    public static DataOutputStream openPostStream(HttpConnection conn, int protocolVersion) throws IOException {
        conn.setRequestMethod("POST");

        String contentType = midlet.getAppProperty("UNITYCONTENTTYPE");
        if (contentType == null) {
            contentType = "*/*";
        } else {
            contentType.trim();
            if ("NONE".equals(contentType)) {
                contentType = null;
            }
        }

        if (contentType != null) {
            conn.setRequestProperty("content-type", contentType);
        }

        conn.setRequestProperty("accept", "*/*");

        DataOutputStream dos = new DataOutputStream(conn.openOutputStream());
        // UNITYUSERTAG, when present, names another property that holds the user tag; otherwise
        // UNITYUSERID is read directly.
        String userTagKey = midlet.getAppProperty("UNITYUSERTAG");
        String userTag;
        if (userTagKey != null) {
            userTag = midlet.getAppProperty(userTagKey.trim());
        } else {
            userTag = midlet.getAppProperty("UNITYUSERID");
        }
        // Header order: 100001, user tag, device id, game id, played-at-end text, 0, protocol
        // version; the returned stream is positioned after them.
        dos.writeInt(100001);
        dos.writeUTF(userTag.trim());
        int deviceId = Integer.parseInt(midlet.getAppProperty("UNITYDEVICEID").trim());
        dos.writeInt(deviceId);
        int gameId = getGameId();
        dos.writeInt(gameId);
        dos.writeUTF(m_playedAtEnd);
        dos.writeInt(0);
        dos.writeInt(protocolVersion);
        return dos;
    }

    public static DataInputStream openResponse(HttpConnection conn) throws IOException {
        DataInputStream dis = null;
        int responseCode;
        try {
            responseCode = conn.getResponseCode();
        } catch (IOException e) {
            responseCode = 0;
        }
        // Any status other than 200, or a failure while reading it, yields null instead of a
        // stream.
        if (responseCode == 200) {
            dis = conn.openDataInputStream();
            // Skip the response header
            dis.readLong();
            dis.readInt();
            dis.readUTF();
            dis.readInt();
        }
        return dis;
    }

    public static int getGameId() {
        // Returns -1 when UNITYGAMEID is missing or is not a number.
        int gameId = -1;
        try {
            String raw = midlet.getAppProperty("UNITYGAMEID");
            if (raw != null) {
                gameId = Integer.parseInt(raw.trim());
            }
        } catch (Exception e) {
            gameId = -1;
        }
        return gameId;
    }

    public static void closeAll(DataInputStream dis, DataOutputStream dos, HttpConnection conn) {
        // Closes output, input, then the connection, skipping null arguments and ignoring close
        // errors, so each resource is still tried.
        if (dos != null) {
            try {
                dos.close();
            } catch (IOException e) {
            }
        }
        if (dis != null) {
            try {
                dis.close();
            } catch (IOException e) {
            }
        }
        if (conn != null) {
            try {
                ((Connection) conn).close();
            } catch (IOException e) {
            }
        }
    }
}
