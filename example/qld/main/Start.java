package qld.main;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.util.Arrays;

import stub.server.StandInServer;

/**
 * The start: runs the app under Robolectric against the server stand-in, driven by commands on
 * stdin (see StartApp). Arguments: "disagree" presses Disagree on the privacy page, "update" makes
 * the stand-in offer an update package.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        boolean update = Arrays.asList(args).contains("update");
        StandInServer server = new StandInServer(update);
        server.start();
        System.out.println("[start] server stand-in at " + server.url()
                + (update ? " (offers an update package)" : ""));

        // statics set here are not seen inside the Robolectric sandbox: pass values as system properties
        System.setProperty("start.server", server.url());
        // Joined with single spaces and split on " " again inside the sandbox, so an argument
        // holding a space arrives as two.
        System.setProperty("start.args", String.join(" ", args));
        // Runs only StartApp.run, inside the Robolectric sandbox.
        Result result = new JUnitCore().run(Request.method(StartApp.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println("[start] failed: " + failure.getTrace());
        }
        server.shutdown();
        // Robolectric's main thread is not a daemon
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
