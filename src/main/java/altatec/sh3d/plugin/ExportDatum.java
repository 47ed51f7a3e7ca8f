/*
 * Per-file request and result record; the ids pick the source key and result holds a status
 * string, null by default.
 */
package altatec.sh3d.plugin;

public class ExportDatum {
    String danjiId;
    String roomTypeId;
    String result;

    public ExportDatum(String danjiId, String roomTypeId)
    {
        this(danjiId, roomTypeId, null);
    }

    public ExportDatum(String danjiId, String roomTypeId, String result)
    {
        this.danjiId = danjiId;
        this.roomTypeId = roomTypeId;
        this.result = result;
    }
}
