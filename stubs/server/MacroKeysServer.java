// Stand-in for the PC program that receives the keys and types them: it listens on the port
// given on its command line and prints every message that a connection brings.
// Run: java stubs/server/MacroKeysServer.java 51136
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class MacroKeysServer {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        try (ServerSocket server = new ServerSocket(port)) {
            System.out.println("Listening on port " + port);
            while (true) {
                try (Socket socket = server.accept();
                     BufferedReader in = new BufferedReader(new InputStreamReader(
                             socket.getInputStream(), StandardCharsets.UTF_8))) {
                    String line = in.readLine();
                    if (line != null) System.out.println(line);
                }
            }
        }
    }
}
