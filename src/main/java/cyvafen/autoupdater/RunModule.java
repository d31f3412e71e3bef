/*
 * Launches a module program through a tunnel login and waits for its exit code. The argument
 * carries server, port, database, user, password and the module command line separated by ';', and
 * getArg reads each field. Server and database first pass through the Gui's gateserver redirector.
 * The command's first word becomes the program name, with .exe added if absent. An EventLoop
 * running on a JGThread is registered with Gui, TunnelClient.login starts the module, and run
 * waits for the loop thread before taking its exit code as the result.
 */
package cyvafen.autoupdater;

import welletro.GateserverRedirector;
import welletro.TunnelClient;

import garvinia.GarviNia;
import garvinia.JGThread;

import zenderen.Gui;
import zenderen.events.EventLoop;

import cyvafen.PduiWorkPacket;

/**
 * Runs a module
 */

public class RunModule extends PduiWorkPacket
{
    public static final char SEPARATOR = ';';
    
    private String getArg(int number)
    {
        return getArg(number, false);
    }

    private String getArg(int number, boolean restOfString)
    {
        String  str             = (String)getArgument();
        int     separatorPos    = 0;
        int     lastSeparatorPos = 0;
        int     startPos        = 0;
        
        for (int i = 0; i <= number; i++)
        {
            separatorPos = str.indexOf(SEPARATOR, lastSeparatorPos+1);
            startPos    = lastSeparatorPos > 0 ? lastSeparatorPos + 1 : lastSeparatorPos;
            lastSeparatorPos = separatorPos;
        
            if (startPos == -1) return null;
        }

        if (separatorPos == -1 || restOfString) separatorPos = str.length();
        return str.substring(startPos, separatorPos);
    }

    public void    run()
    {
        String modulePrgName;
        String moduleParameter;
        
        // -42 stays the result when an exception occurs or login fails; -43 marks an interrupted
        // wait.
        setResult("-42");
        
        try
        {
            String server   = getArg(0);
            String port     = getArg(1);
            String database = getArg(2);
            String user     = getArg(3);
            String password = getArg(4);
            String module   = getArg(5, true);
    
            GateserverRedirector.ConnectInfo    connectInfo =
                        Gui.getGateserverRedirector().getRedirection(server, database);
            server   = connectInfo.ipAndPort;
            database = connectInfo.database;
    
            // For example, "pam_menu.exe test 700" gives the program "pam_menu.exe" and the
            // parameter " test 700" with its leading space. "pam_menu" alone would become
            // "pam_menu.exe" with empty parameters.
            int separatorPos = module.indexOf(' ');
            if (separatorPos < 0) separatorPos = module.length();
            modulePrgName = module.substring(0, separatorPos);

            if (!modulePrgName.toLowerCase().endsWith(".exe"))
                modulePrgName += ".exe";
            
            moduleParameter = module.substring(separatorPos, module.length());
    
            System.out.println("cyvafen.autoupdater: " +
                           "Forking program: " + modulePrgName +
                           " " + moduleParameter);
            
            EventLoop  loop       = new EventLoop(new Gui(), modulePrgName);
            
            JGThread   loopThread = 
                new JGThread(new ThreadGroup(""), loop);
            Gui.addEventLoop(loopThread);
            
            // Server and port are joined by a space for TunnelClient.
            TunnelClient   tc = new TunnelClient(user, password, database, server + " " + port);
            if (!tc.login(loop, loopThread, modulePrgName,
                    GarviNia.parseArguments(moduleParameter), null, true))
                return;
            // 7,200,000 ms is two hours; join returns after that even if the loop is still
            // running.
            loopThread.join(7200000);
            setResult(loop.getExitcode());
        }
        catch (InterruptedException i)
        {
            setResult("-43");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    static public void     main(String args[]) throws Exception
    {
        RunModule   m = new RunModule();
        m.setArgument("127.0.0.1;4716;valdato;informix;password;pam_menu.exe test 700");
        m.run();
        System.out.println("Result: " + m.getResult());
    }
}
