/*
 * Holds the FTP reply texts in a table keyed by a fixed prefix plus a status code, and turns them
 * into replies ready to send on the control connection. The constructor fills the table, and the
 * other methods only read it. getResponse calls getMessage, which looks up the text for a status
 * code and optional request. getMessage fills in the brace placeholders through getParam, using
 * the request's command or argument or the caller's string array. processNewLine then adds the
 * status code and CRLF, using the multi-line "code-" … "code " form whenever the text contains a
 * newline.
 */
package onyx.ftp.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

import fendelor.io.BufferedReader;

/**
 * This class handles ftp status (reponse).
 * <br/>
 * All messages are stored as hashtable.
 * <br/>
 * In the message you can add parameter like
 * <code>{PARAM}</code>. Where PARAM must be
 * one of the param passed to the method
 * getResponse().
 * <pre>
 * {
 *     //Example showing how to use parameters.
 *      getResponse(123, null, new String[] { "first", "second", "third" });
 *      
 *      message = "{0} {1} {2} {1} {0} {0} !!!";
 *      return = "first second third second first first !!!";
 * }
 * </pre>
 * <br/>
 * There is also some pre-defined parameters:
 * <ul>
 *     <li>{ARG} - The argument received from user</li>
 *     <li>{CMD} - The command received from user</li>
 * </ul>
 *
 */
public class FtpStatus extends Hashtable {

    /**
     * The property prefix
     */
    private final static String PREFIX  = "FtpServer.status.";

    /**
     * {ARG} parameter.
     */
    private final static String ARG     = "ARG";

    /**
     * {CMD} parameter.
     */
    private final static String CMD     = "CMD";

    /**
     * The empty String
     */
    private final static String EMPTY   = "";

    /**
     * Carriage return line feed
     */
    private final static String CRLF    = "\r\n";

    /**
     * Constructor -- prepare status response array.
     * @throws IOException
     */
    public FtpStatus() throws IOException {

        // Each key is PREFIX plus the three-digit code, such as "FtpServer.status.110". An added
        // ".COMMAND" suffix marks a command-specific variant, which getMessage tries before the
        // plain code.
        this.put(PREFIX + "110", ""
            + "Restart marker reply");
        this.put(PREFIX + "120", ""
            + "Service ready in {0} minutes");
        this.put(PREFIX + "125", ""
            + "Data connection already open; transfer starting");
        this.put(PREFIX + "150", ""
            + "File status okay; about to open data connection");

        // getParam fills {CMD} from the request's command. With no request, the placeholder
        // becomes an empty string, so a bare 200 reads "Command  okay".
        this.put(PREFIX + "200", ""
            + "Command {CMD} okay");
        this.put(PREFIX + "200" + ".CWD", ""
            + "Directory changed to {0}");
        this.put(PREFIX + "200" + ".CDUP", ""
            + "Directory changed to {0}");

        this.put(PREFIX + "202", ""
            + "Command {CMD} not implemented, superfluous at this site");

        this.put(PREFIX + "211", ""
            + "System status, or system help reply");
        // The embedded \n characters make processNewLine build a multi-line reply, from
        // "211-FtpServer" through "211 End of status".
        this.put(PREFIX + "211" + ".STAT", ""
            + "FtpServer\n" +
            "Connected to {0}\n" +
            "Connected from {1}\n" +
            "Logged in as {2}\n" +
            "End of status");

        this.put(PREFIX + "212", ""
            + "Directory status");
        this.put(PREFIX + "213", ""
            + "File status");
        this.put(PREFIX + "213" + ".SIZE", ""
            + "{0}");
        this.put(PREFIX + "213" + ".MDTM", ""
            + "{0}");

        // Inner lines of a multi-line reply are sent without a code prefix, so only the first and
        // last lines of this help text carry "214".
        this.put(PREFIX + "214", ""
            + "The following commands are implemented.\n" +
            "ABOR  APPE  CDUP  CWD   DELE  HELP  LIST  MDTM\n" +
            "MKD   MODE  NLST  NOOP  PASS  PASV  PORT  PWD\n" +
            "QUIT  REST  RETR  RMD   RNFR  RNTO  SITE  SIZE\n" +
            "STAT  STOR  STOU  STRU  SYST  TYPE  USER\n" +
            "End of help");

        this.put(PREFIX + "214" + ".ABOR", ""
            + "Syntax: ABOR");
        this.put(PREFIX + "214" + ".APPE", ""
            + "Syntax: APPE <sp> <pathname>");
        this.put(PREFIX + "214" + ".CDUP", ""
            + "Syntax: CDUP");
        this.put(PREFIX + "214" + ".CWD", ""
            + "Syntax: CWD <sp> <pathname>");
        this.put(PREFIX + "214" + ".DELE", ""
            + "Syntax: DELE <sp> <pathname>");
        this.put(PREFIX + "214" + ".HELP", ""
            + "Syntax: HELP [<sp> <string>]");
        this.put(PREFIX + "214" + ".LIST", ""
            + "Syntax: LIST [<sp> <pathname>]");
        this.put(PREFIX + "214" + ".MDTM", ""
            + "Syntax: MDTM <sp> <pathname>");
        this.put(PREFIX + "214" + ".MKD", ""
            + "Syntax: MKD <sp> <pathname>");
        this.put(PREFIX + "214" + ".MODE", ""
            + "Syntax: MODE <sp> <mode-code>");
        this.put(PREFIX + "214" + ".NLST", ""
            + "Syntax: NLST [<sp> <pathname>]");
        this.put(PREFIX + "214" + ".NOOP", ""
            + "Syntax: NOOP");
        this.put(PREFIX + "214" + ".PASS", ""
            + "Syntax: PASS <sp> <password>");
        this.put(PREFIX + "214" + ".PASV", ""
            + "Syntax: PASV");
        this.put(PREFIX + "214" + ".PORT", ""
            + "Syntax: PORT <sp> <host-port>");
        this.put(PREFIX + "214" + ".PWD", ""
            + "Syntax: PWD");
        this.put(PREFIX + "214" + ".QUIT", ""
            + "Syntax: QUIT");
        this.put(PREFIX + "214" + ".REST", ""
            + "Syntax: REST <sp> <marker>");
        this.put(PREFIX + "214" + ".RETR", ""
            + "Syntax: RETR <sp> <pathname>");
        this.put(PREFIX + "214" + ".RMD", ""
            + "Syntax: RMD <sp> <pathname>");
        this.put(PREFIX + "214" + ".RNFR", ""
            + "Syntax: RNFR <sp> <pathname>");
        this.put(PREFIX + "214" + ".RNTO", ""
            + "Syntax: RNTO <sp> <pathname>");
        this.put(PREFIX + "214" + ".SITE", ""
            + "Syntax: SITE <sp> <string>");
        this.put(PREFIX + "214" + ".STOR", ""
            + "Syntax: STOR <sp> <pathname>");
        this.put(PREFIX + "214" + ".STOU", ""
            + "Syntax: STOU");
        this.put(PREFIX + "214" + ".SYST", ""
            + "Syntax: SYST");
        this.put(PREFIX + "214" + ".TYPE", ""
            + "Syntax: TYPE <sp> <type-code>");
        this.put(PREFIX + "214" + ".USER", ""
            + "Syntax: USER <sp> <username>");
        this.put(PREFIX + "214" + ".UNKNOWN", ""
            + "Unknown command {0}");

        this.put(PREFIX + "215", ""
            + "UNIX Type: FtpServer");
        this.put(PREFIX + "220", ""
            + "Service ready for new user");
        this.put(PREFIX + "221", ""
            + "Service closing control connection");
        this.put(PREFIX + "221" + ".QUIT", ""
            + "Goodbye");

        this.put(PREFIX + "225", ""
            + "Data connection open; no transfer in progress");
        this.put(PREFIX + "226", ""
            + "Closing data connection");

        // Only the ".PASV" variant exists for 227, so a 227 lookup for any other command finds no
        // text and yields an empty message.
        this.put(PREFIX + "227.PASV", ""
            + "Entering Passive Mode ({0})");

        this.put(PREFIX + "230", ""
            + "User logged in, proceed");

        this.put(PREFIX + "250", ""
            + "Requested file action okay, completed");
        this.put(PREFIX + "250" + ".STOU", ""
            + "Requested file action okay, completed. Generated file: {0}");
        this.put(PREFIX + "257.MKD", ""
            + "\"{0}\" created");
        this.put(PREFIX + "257.PWD", ""
            + "\"{0}\" is current directory");
        this.put(PREFIX + "257.PWD", ""
            + "\"{0}\" is current directory");
        this.put(PREFIX + "257.RMD", ""
            + "\"{0}\" deleted");

        // getParam fills {ARG} from the request argument. For example, a USER request with
        // argument "bob" gives "331 User name okay, need password for bob".
        this.put(PREFIX + "331", ""
            + "User name okay, need password for {ARG}");
        this.put(PREFIX + "331" + ".ANONYMOUS", ""
            + "Guest login ok, send your complete e-mail address as password");

        this.put(PREFIX + "332", ""
            + "Need account for login");
        this.put(PREFIX + "350", ""
            + "Requested file action pending further information");
        this.put(PREFIX + "350" + ".REST", ""
            + "Restarting at {ARG}. Send STORE or RETRIEVE to initiate transfer");

        this.put(PREFIX + "421", ""
            + "Service not available, closing control connection");
        this.put(PREFIX + "425", ""
            + "Can't open data connection");
        this.put(PREFIX + "426", ""
            + "Connection closed; transfer aborted");

        this.put(PREFIX + "431.CWD", ""
            + "No such directory");

        this.put(PREFIX + "450", ""
            + "Requested file action not taken");
        this.put(PREFIX + "451", ""
            + "Requested action aborted. Local error in processing");
        this.put(PREFIX + "452", ""
            + "Requested action not taken");

        this.put(PREFIX + "500", ""
            + "Syntax error, command {CMD} unrecognized");
        this.put(PREFIX + "501", ""
            + "Syntax error in parameters or arguments");
        this.put(PREFIX + "501" + ".REST", ""
            + "\"{ARG}\" is not a valid argument");
        this.put(PREFIX + "501" + ".MLST", ""
            + "\"{ARG}\" is not a valid pathname");
        this.put(PREFIX + "501" + ".MLSD", ""
            + "\"{ARG}\" is not a valid directory");
        this.put(PREFIX + "502", ""
            + "Command {CMD} not implemented");
        this.put(PREFIX + "503", ""
            + "Bad sequence of commands");
        this.put(PREFIX + "504", ""
            + "Command {CMD} not implemented for that parameter");
        this.put(PREFIX + "521.MKD", ""
            + "\"{0}\" already exists");

        this.put(PREFIX + "530", ""
            + "Access denied");
        this.put(PREFIX + "532", ""
            + "Need account for storing files");
        this.put(PREFIX + "550", ""
            + "Requested action not taken");
        this.put(PREFIX + "550" + ".RETR", ""
            + "File {ARG} unavailable");
        this.put(PREFIX + "550" + ".APPE", ""
            + "File {ARG} unavailable");
        this.put(PREFIX + "550" + ".SIZE", ""
            + "File {ARG} unavailable");
        this.put(PREFIX + "550" + ".MDTM", ""
            + "File {ARG} unavailable");
        this.put(PREFIX + "552", ""
            + "Requested file action aborted");
        this.put(PREFIX + "553", ""
            + "Requested action not taken");

    }


    /**
     * This method process the string as per the new line
     * separators and returns the appropriate string.
     * @param msg message string
     * @return processed message string
     */
    public String processNewLine(String msg, int status) {
        // no newline then return
        if (msg.indexOf('\n') == -1) {
            // A single-line reply is the code, a space, the text and CRLF. For example, 200 with
            // "Command NOOP okay" becomes "200 Command NOOP okay\r\n".
            return status + " " + msg + CRLF;
        }

        StringBuffer sw = new StringBuffer(256);
        try {
            byte[] bytes = msg.getBytes();
            // The text is split into lines by encoding it to bytes with the platform default
            // charset and reading it back through a line reader.
            BufferedReader sr = new BufferedReader(
                                        new InputStreamReader(
                                                    new ByteArrayInputStream(
                                                              bytes)));

            // In a multi-line reply the first line starts with "code-" and the last line with
            // "code ", which lets the client find where the reply ends.
            sw.append(String.valueOf(status));
            sw.append('-');

            // The first line is read before the loop so that each line is written only once a
            // following line is known to exist. The last line is therefore always held back for
            // the closing prefix.
            String line = sr.readLine();;
            // Trace for status 211 and "A\nB\nC": "211-" is written first, then "A\r\n" and
            // "B\r\n". When the reader returns null after C, the loop exits and "211 C\r\n" is
            // written after it.
            while(true) {
                String nextLine = sr.readLine();
                if (nextLine == null) {
                    break ;
                }
                sw.append(line);
                sw.append(CRLF);
                line = nextLine;
            }

            sw.append(String.valueOf(status));
            sw.append(' ');
            sw.append(line);
            sw.append(CRLF);

            sr.close();
        }
        catch(IOException ex) {
            // ignored
        }

        // An IOException is caught and ignored, so the caller gets whatever part of the reply was
        // built before the failure.
        return sw.toString();
    }

    /**
     * Return the message tagged with name 'name'.
     * @param name Search for a registered message with the specified name
     * @return the registered message, or null if not found
     */
    public String getProperty(String name) {
        // Returns null for an unknown key. The cast relies on every stored value being a String,
        // as the constructor puts them.
        return (String)this.get(name);
    }

    /**
     * This message returns the response text. If can't find
     * appropriate response it returns empty string.
     * @param status
     * @param elms
     * @return
     */
    private String getMessage(int status, FtpRequest cmdLine,
                                String[] elms) {

        // find the correct response
        String key  = PREFIX + status;
        // For a RETR request with status 550, keyc is "FtpServer.status.550.RETR". If that key is
        // missing the lookup falls back to "FtpServer.status.550", and after that to the empty
        // string.
        String keyc = key;
        if (cmdLine != null) {
            keyc = keyc + "." + cmdLine.getCommand();
        }
        String str  = getProperty(keyc);
        if (str == null) {
            str = getProperty(key);
        }
        if (str == null) {
            str = EMPTY;
        }

        // no parameter to substitute
        int startIndex = 0;
        // If the text has no '{', has no '}', or its first '}' comes before its first '{', it is
        // returned unchanged with no substitution.
        int openIndex = str.indexOf('{',startIndex);
        if(openIndex==-1) {
            return str;
        }
        int closeIndex = str.indexOf('}',startIndex);
        if(closeIndex==-1) {
            return str;
        }
        if(openIndex>closeIndex) {
            return str;
        }
       
       // substitute parameters
       StringBuffer sb = new StringBuffer();
       // Each pass copies the literal text up to '{', appends the value for the name between the
       // braces, and resumes just after '}'. For example, "Directory changed to {0}" with elms
       // {"/pub"} becomes "Directory changed to /pub".
       for(;;) {
           sb.append(str.substring(startIndex,openIndex));
           String intStr = str.substring(openIndex+1,closeIndex);
           String s = getParam(cmdLine, elms, intStr);
           sb.append(s);
           startIndex = closeIndex + 1;
           // The loop stops at the first point where no '{' … '}' pair in the right order remains.
           // The rest of the text, including any stray brace, is then copied verbatim.
           openIndex = str.indexOf('{',startIndex);
           if(openIndex==-1) {
               sb.append((str.substring(startIndex)));
               break;
           }
           closeIndex = str.indexOf('}',startIndex);
           if(closeIndex==-1) {
               sb.append(str.substring(startIndex)); 
               break;
           }
           if(openIndex>closeIndex) {
               sb.append(str.substring(startIndex)); 
               break;
           }		            
       }
	   return sb.toString();
    }


    /**
     * Get the command parameter.
     * @param cmdLine
     * @param elms
     * @param intStr
     * @return
     */
    private String getParam(FtpRequest cmdLine, String[] elms, String intStr) {
        // CMD and ARG are recognised only when a request is given. Otherwise they reach the
        // numeric path, where parsing fails and the placeholder becomes empty.
        if(cmdLine!=null) {
           if(intStr.equals(CMD)) {
               return cmdLine.getCommand();
           }
           if(intStr.equals(ARG)) {
               return cmdLine.getArgument();
           }
        }
        String s = EMPTY;
         // A null array, a name that is not a number, or an index out of range each resolve to the
         // empty string. For example, "{3}" with a two-element array disappears from the text.
         if(elms==null) {
             return s;
         }
         int index;
         try {
             index = Integer.parseInt(intStr);
         }
         catch(NumberFormatException ex) {
             return s;
         }

         if((index<0) || (index>=elms.length) ) {
            return s;
         }
         return elms[index];
    }


    /**
     * This method returns the encoded FTP response string.
     * @param status
     * @param args
     * @return
     */
    public String getResponse(int status, FtpRequest cmd, String[] args) {
        // For example, status 550 with a RETR request whose argument is "a.txt" and no array gives
        // "550 File a.txt unavailable\r\n".
        String strRes = getMessage(status, cmd, args);
        return processNewLine(strRes, status);
    }
}
