// Stand-in server for the watch cloud server: a JSON command.
package server;

public interface Command {

    /**
     * The reply (Gson JSON of the returned object), or null to send nothing.
     */
    Object handle(Request req) throws Exception;
}
