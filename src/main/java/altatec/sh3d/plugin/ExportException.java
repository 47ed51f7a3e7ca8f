/*
 * Runtime exception carrying the failing export's two ids. Its message is prefixed, e.g. "[12/3]
 * msg", and the Lambda handler reads danjiId for its 422 reply.
 */
package altatec.sh3d.plugin;

/** specialized exception for exporter
 * 
*/
public class ExportException extends RuntimeException {
    String danjiId;
    String roomTypeId;

    public String getDanjiId() { return danjiId; }
    public String getRoomTypeId() { return roomTypeId; }

    public ExportException(String danjiId, String roomTypeId, String message, Exception innerException)
    {
        super(String.format("[%s/%s] %s", danjiId, roomTypeId, message), innerException);

        this.danjiId = danjiId;
        this.roomTypeId = roomTypeId;
    }
}
