package melrizo;

/**
 * Testet die OfficeInterface-Klasse
 */
public class Test {
    static boolean handle = false;
    static String dispatch1;
    static String dispatch2;
    static String dispatch3;
    static String dispatch4;

    static String test;
    static String test2;
    static String test3;
    static String test4;
    static String test5;

    /**
     * main Methode, die beim Beginn des Programms aufgerufen wird
     *
     * @param args Argumente, die dem Programm beim Start übergeben werden
     */
    public static void main(String[] args) {

        // Creates five emails in a row. Handles and return codes are ignored, so a missing library
        // shows no error here.
        for (int i = 0; i < 5; i++) {
            dispatch1 = OfficeInterface.createBlankEmail();
            OfficeInterface.setAdress(dispatch1, "tester@mail.example");
            OfficeInterface.setSubject(dispatch1, "Betreff");
            OfficeInterface.attachFileToEmail(dispatch1, "c:\\report.html");
        }

    }

}
