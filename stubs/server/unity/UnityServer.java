// Stand-in for the game's online ("UNITY") service, which cannot be had: a plain HTTP server, not the real one. It
// accepts the six commands of the game's binary protocol (ServerLink, HighScoreClient), keeps registered names,
// user properties, ratings and submitted scores in memory, and answers leaderboard requests from the scores it was sent.
// Start: java stubs/server/unity/UnityServer.java [port]   (then point the JAD's UNITYENTRYPOINT at it)
package unity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UnityServer implements HttpHandler
{
    // answers the game reads: -40 is "no such user", below it the server refuses and says why
    static final int UNKNOWN = -40, REFUSED = -41;

    private final HttpServer http;
    private final Map<String, Map<String, String>> props = new HashMap<>();   // user -> key -> value; "NAME" set at registration
    private final Map<String, Integer> ratings = new HashMap<>();
    private final Map<String, List<Entry>> boards = new HashMap<>();         // board -> entries, best first

    static final class Entry
    {
        final String user;
        int score;

        Entry(String user, int score)
        {
            this.user = user;
            this.score = score;
        }
    }

    public UnityServer(int port) throws IOException
    {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
    }

    public int port()
    {
        return http.getAddress().getPort();
    }

    public void stop()
    {
        http.stop(0);
    }

    public synchronized String name(String user)
    {
        Map<String, String> p = props.get(user);
        return p == null ? null : p.get("NAME");
    }

    public synchronized Integer rating(String user)
    {
        return ratings.get(user);
    }

    // The user's best score on the board, or null.
    public synchronized Integer score(String board, String user)
    {
        for (Entry e : table(board))
            if (e.user.equals(user))
                return e.score;
        return null;
    }

    public synchronized void register(String user, String name)
    {
        props.computeIfAbsent(user, k -> new HashMap<>()).put("NAME", name);
    }

    // Keeps the user's best score on the board; returns the user's rank (1 = best).
    public synchronized int submit(String user, String board, int score)
    {
        List<Entry> t = table(board);
        Entry mine = null;
        for (Entry e : t)
            if (e.user.equals(user))
                mine = e;
        if (mine == null)
            t.add(mine = new Entry(user, score));
        else if (score > mine.score)
            mine.score = score;
        t.sort((a, b) -> b.score - a.score);
        return t.indexOf(mine) + 1;
    }

    private List<Entry> table(String board)
    {
        return boards.computeIfAbsent(board, k -> new ArrayList<>());
    }

    public void handle(HttpExchange ex) throws IOException
    {
        byte[] reply;
        try {
            if (!"POST".equals(ex.getRequestMethod()))
                throw new IOException("not a POST");
            byte[] body = readAll(ex);
            synchronized (this) {
                reply = answer(new DataInputStream(new java.io.ByteArrayInputStream(body)), body.length);
            }
        } catch (IOException | RuntimeException e) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, reply.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static byte[] readAll(HttpExchange ex) throws IOException
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; )
            body.write(buf, 0, n);
        return body.toByteArray();
    }

    // Request: int 100001, UTF user, int device, int game, UTF played, int 0, int N, then N commands.
    // Reply: long 0, int 0, UTF "", int 0, then one answer per command.
    private byte[] answer(DataInputStream in, int length) throws IOException
    {
        if (in.readInt() != 100001)
            throw new IOException("not the game's protocol");
        String user = in.readUTF();
        in.readInt();
        in.readInt();
        in.readUTF();
        in.readInt();
        int n = in.readInt();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(0);
        out.writeInt(0);
        out.writeUTF("");
        out.writeInt(0);
        for (int i = 0; i < n; i++) {
            String command = in.readUTF();
            if (command.equals("addHighScore")) {
                int score = in.readInt();
                String board = in.readUTF();
                in.readUTF();
                int rank = submit(user, board, score);
                out.writeInt(rank);
                out.writeUTF(board + ": " + score + " received. Your rank: " + rank + " of " + table(board).size() + ".");
            } else if (command.equals("getHighScore")) {
                int mode = in.readInt();
                int limit = in.readInt();
                writeTable(out, in.readUTF(), mode, limit, user);
            } else if (command.equals("LookupUserProp")) {
                Map<String, String> p = props.get(user);
                String value = p == null ? null : p.get(in.readUTF());
                out.writeInt(value == null ? UNKNOWN : 1);
                out.writeUTF(value == null ? "" : value);
            } else if (command.equals("SetUserProp")) {
                props.computeIfAbsent(user, k -> new HashMap<>()).put(in.readUTF(), in.readUTF());
                out.writeInt(1);
            } else if (command.equals("RATEGAME")) {
                ratings.put(user, in.readInt());
                if (in.available() > 0)
                    in.readUTF();
                out.writeInt(1);
            } else if (command.equals("REGISTERUSER")) {
                String name = in.readUTF().trim();
                String number = in.available() > 0 ? in.readUTF() : null;
                String taken = null;
                for (Map.Entry<String, Map<String, String>> e : props.entrySet())
                    if (!e.getKey().equals(user) && name.equalsIgnoreCase(e.getValue().get("NAME")))
                        taken = e.getKey();
                if (name.length() == 0 || taken != null) {
                    out.writeInt(REFUSED);
                    out.writeUTF(name.length() == 0 ? "Please choose a name." : "The name " + name + " is taken.");
                } else {
                    register(user, name);
                    if (number != null)
                        props.get(user).put("NUMBER", number);
                    out.writeInt(1);
                    out.writeUTF("Welcome, " + name + "!");
                }
            } else {
                throw new IOException("unknown command " + command);
            }
        }
        out.flush();
        return bytes.toByteArray();
    }

    // int status 0, then the table: UTF name, int total, int the user's rank (0: none), int the user's row on this
    // page (-1: none), int rows, rows of { int rank, UTF name, int score, UTF label }.
    // Mode 0 is the top of the table, mode 1 the page around the user.
    private void writeTable(DataOutputStream out, String board, int mode, int limit, String user) throws IOException
    {
        List<Entry> t = table(board);
        int mine = -1;
        for (int i = 0; i < t.size(); i++)
            if (t.get(i).user.equals(user))
                mine = i;
        int first = 0;
        if (mode == 1 && mine >= 0)
            first = Math.max(0, Math.min(mine - limit / 2, t.size() - limit));
        int last = Math.min(t.size(), first + limit);
        out.writeInt(0);
        out.writeUTF(board);
        out.writeInt(t.size());
        out.writeInt(mine + 1);
        out.writeInt(mine >= first && mine < last ? mine - first : -1);
        out.writeInt(last - first);
        for (int i = first; i < last; i++) {
            Entry e = t.get(i);
            String name = name(e.user);
            out.writeInt(i + 1);
            out.writeUTF(name == null ? e.user : name);
            out.writeInt(e.score);
            out.writeUTF("");
        }
    }

    public static void main(String[] args) throws IOException
    {
        UnityServer server = new UnityServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in online server at http://127.0.0.1:" + server.port() + "/");
    }
}
