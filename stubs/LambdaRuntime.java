// Stands in for the AWS Lambda Java runtime: reads one event from standard input, hands it to
// DownSizingAndExportLambda with a Context, and prints what the handler wrote.
// Run by stubs/lambda.sh.
import altatec.sh3d.plugin.DownSizingAndExportLambda;
import com.amazonaws.services.lambda.runtime.ClientContext;
import com.amazonaws.services.lambda.runtime.CognitoIdentity;
import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.LambdaLogger;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class LambdaRuntime implements Context {
    private final String awsRequestId = UUID.randomUUID().toString();
    private final String functionName = "DownSizingAndExportLambda";
    private final long deadline = System.currentTimeMillis() + 15 * 60 * 1000;

    public static void main(String[] args) throws Exception {
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        new DownSizingAndExportLambda().handleRequest(System.in, response, new LambdaRuntime());
        System.out.println(new String(response.toByteArray(), StandardCharsets.UTF_8));
    }

    public String getAwsRequestId() { return awsRequestId; }
    public String getLogGroupName() { return "/aws/lambda/" + functionName; }
    public String getLogStreamName() { return awsRequestId; }
    public String getFunctionName() { return functionName; }
    public String getFunctionVersion() { return "$LATEST"; }
    /**
     * Gives the bare function name, unlike the real Lambda runtime, which gives the invoked
     * function's full ARN.
     */
    public String getInvokedFunctionArn() { return functionName; }
    public CognitoIdentity getIdentity() { return null; }
    public ClientContext getClientContext() { return null; }
    public int getRemainingTimeInMillis() { return (int) (deadline - System.currentTimeMillis()); }
    /**
     * Reports the JVM's maximum heap, not the memory size configured for the function as the real
     * runtime does.
     */
    public int getMemoryLimitInMB() { return (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024); }

    public LambdaLogger getLogger() {
        return new LambdaLogger() {
            public void log(String message) { System.err.print(message); }
            public void log(byte[] message) { System.err.write(message, 0, message.length); }
        };
    }
}
