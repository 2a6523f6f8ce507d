// Stand-in server for the watch cloud server: a binary command of the file port.
package server;

public interface FileCommand {

    /**
     * The whole reply payload (usually FileRequest.reply(...)), or null to send nothing.
     */
    byte[] handle(FileRequest req) throws Exception;
}
