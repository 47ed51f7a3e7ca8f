/*
 * Error payload sent as a 422 API reply: a numeric id plus its messages.
 */
package altatec.sh3d.plugin;

public class ErrorDatum {
    public Integer areaDanjiId;
    public String[] errorMessages;
}
