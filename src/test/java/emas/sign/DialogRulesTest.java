/*
 * Drives the signing dialog against a real token the way a user would. The dialog runs on a
 * background thread because its constructor blocks while the modal window is open. Meanwhile the
 * test thread finds each window, types, clicks and answers the message boxes through Gui.
 */
package emas.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.emudhra.emsignerParser;
import org.junit.Test;

import emas.WebsignerRequest;
import emas.WebsignerResponse;

/**
 * The dialog rules of job 4, met as a user meets them.
 */
public class DialogRulesTest {

    static <T> FutureTask<T> inBackground(Callable<T> work) {
        FutureTask<T> task = new FutureTask<T>(work);
        new Thread(task).start();
        return task;
    }

    /**
     * The request carries the PAN whose hash the token's "Signer" certificate holds.
     */
    static FutureTask<Websigner> openDialog() {
        WebsignerRequest request = new WebsignerRequest();
        request.setTbs("text");
        request.setAction("sign");
        request.setPanNumberParam(TestToken.PAN);
        request.setTokenType("uat");
        request.setCertificateType("DSC");
        request.setCertificateClass("0");
        return inBackground(() -> new Websigner(request, new WebsignerResponse()));
    }

    @Test
    public void passwordPromptRules() throws Exception {
        TestToken.keyStore();
        // Logging out makes the dialog ask for the PIN, which is what this test exercises.
        TestToken.logout();
        FutureTask<Websigner> opening = openDialog();
        // First an empty entry, then two wrong PINs, then Cancel on the second wrong-PIN message;
        // the dialog must end so that the get below returns within 30 seconds.
        Gui.typePassword("");
        Gui.answer("Password cannot be empty", "OK");
        Gui.typePassword("0000");
        Gui.answer("Wrong password", "OK");
        Gui.typePassword("0000");
        Gui.answer("Wrong password", "Cancel");
        opening.get(30, TimeUnit.SECONDS);

        opening = openDialog();
        Gui.click(Gui.showing(PasswordDialog.class), "Cancel");
        Gui.answer("Password prompt cancelled", "OK");
        // The hard token's detail list is '~'-separated; the fourth field of the selected one counts.
        assertEquals("h", opening.get(30, TimeUnit.SECONDS).getSelectedPattern("a#b#c#d~e#f#g#h", 1));
    }

    @Test
    public void signingRefusesWrongCertificatesAndCancelAnswersCanceled() throws Exception {
        TestToken.keyStore();
        // With a PAN that matches no certificate, the Signer row can only reach the mismatch
        // question.
        String request = TokenSigningTest.request("sign", "text").replace(TestToken.PAN, "WRONGPAN00");
        FutureTask<String> reply = inBackground(() -> new emsignerParser().ParseRequest(request));
        Gui.typePassword(TestToken.PIN);
        Websigner dialog = Gui.showing(Websigner.class);
        // The first Sign, with no row selected yet, must be refused.
        Gui.click(dialog, "Sign");
        Gui.answer("Please select the certificate", "OK");
        Gui.selectRow(dialog, "NoPan");
        Gui.click(dialog, "Sign");
        Gui.answer("not a PAN based certificate", "OK");
        Gui.selectRow(dialog, "Signer");
        Gui.click(dialog, "Sign");
        Gui.answer("Pan mismatch", "Yes");
        Gui.click(dialog, "Cancel");
        Gui.answer("Do you want to exit", "Yes");
        assertTrue(reply.get(30, TimeUnit.SECONDS).startsWith("status = canceled\n"));
    }
}
