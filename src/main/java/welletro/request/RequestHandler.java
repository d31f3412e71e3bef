/*
 * Callback contract taking an incoming request and the reply to fill.
 */
package welletro.request;

public interface RequestHandler {
    public void handleRequest(Request request, Request reply);
}
