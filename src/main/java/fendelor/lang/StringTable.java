/*
 * Holds the German user-interface texts as public static final fields that other classes read
 * directly by name. It also has one static method that reports the table's language. Nothing is
 * computed or changed at run time: the String fields are compile-time constants, and the String
 * arrays are built once when the class initializes. Many texts are templates in which each @ marks
 * a slot for a runtime value such as a file name, track name, count or limit. Others end in a
 * space, colon, dash or open quote so that more text can follow directly. The arrays are ordered
 * lists of option labels for choice settings.
 */
package fendelor.lang;

/**
 * GUI string definitions. This is a simple language dependend ressource 
 * separation.
 *  
 */
public class StringTable
{
    /** Name der Sprache dieser Tabelle. */
    public static String getLanguage()
    {
        // Returns a fixed literal and reads neither the device locale nor any setting, so the
        // reported language is exactly this word. The name is written in English, while every text
        // in the table below it is German.
        return "German";
    }
    
    /** Globale text für ape@map */
    public static final String mLicenseV = "Voll Version";
    /** Globale text für ape@map */
    public static final String mLicenseS = "Standard Version";
    /** Globale text für ape@map */
    public static final String mPermissionsInfo = "Diese Funktion benötigt die ape@map Offline- bzw. Vollversion (mehr dazu unter www.mapvendor.example).";
    /** Globale text für ape@map */
    public static final String mLoadNetMap = "Es liegen noch keine Netzkarten am Handy vor welche für den Tourenservice notwendig sind. Mit der Option 'Ok' werden diese jetzt ONLINE geladen.";
    /** Globale text für ape@map */
    public static final String mOlineOfflineMap = "Hinweis: bei der Option 'Ohne Netz' können nur bereits vorgeladene Touren offline verwendet werden.";
    /** Globale text für ape@map */
    public static final String mPermissionsVersionInfo = "Version Info";
    /** Globale text für ape@map */
    public static final String mVotingMessage = "Hallo, falls dir unsere App gefällt, würden wir uns über ein Voting sehr freuen!\nDu kannst damit unserem (kleinem) Team helfen!\n\nWillst Du jetzt eine Bewertung (online) abgeben?";
    
    /** Text für die Lizenzverwaltung */
    public static final String mLicenceMgr_Title = "Lizenz";
    /**
     * Confirmation shown once a licence has been requested. This field and every other String
     * field here with a literal initializer is a constant variable, so Java copies its value into
     * each class that reads it when that class is compiled. After changing a text, rebuild the
     * classes that use it, or they keep showing the old wording.
     */
    public static final String mLicenceMgr_Sent = "Lizenz wurde angefordert.";
    /**
     * Reports that the licences were deleted. It is the result text for the clearing option
     * explained in the next line.
     */
    public static final String mLicenceMgr_Clear = "Lizenzen wurden gelöscht.";
    /**
     * Explains that setting this option to "ein" deletes all map licences on this phone so they
     * can be requested again from another one. The escaped quotes are part of the text. The
     * matching label in mBooleanChoices is spelled "Ein" with a capital letter.
     */
    public static final String mLicenceMgr_ClearInfo = "Wenn du diese Eigenschaft auf \"ein\" setzt werden alle Karten Lizenzen gelöscht und du kannst Sie von einem anderen Handy neu anfordern.";
    /**
     * Means "Cancelled!". The exclamation mark is part of the constant, so anything appended to it
     * starts right after the mark.
     */
    public static final String mLicenseProvider_Canceled = "Abgebrochen!";
    /**
     * Tells the user that licence activation builds a secure, encrypted connection. The constant
     * only carries this notice and opens no connection itself.
     */
    public static final String mSecLicActivation = "Für die Lizenz-Aktivierung wird eine sichere und verschlüsselte Verbindung aufgebaut.";
    
    /** Titel für den Datei Dialog */
    public static final String mFileDlgTitel = "Explorer";
    
    /** Text für das Zurücksetzen der Statistik */
    public static final String mAlertBoxReset        = "Statistikwerte zurücksetzen";
    /** Text für das Zurücksetzen der Statistik */
    public static final String mAlertBoxResetSu      = "Wollen sie wirklich die aktuellen Statistikwerte zurücksetzen?";
    /** Text für die Ortsuche */
    public static final String mLocSearchDlg_Search = "Suche";
    /** Text für die Ortsuche */
    public static final String mLocSearchDlg_Location = "Ortsname";
    /** Text für die Ortsuche */
    public static final String mLocSearchDlg_List = "Ortsliste";
    /** Text für die Ortsuche */
    public static final String mLocSearchDlg_Dir = "Ortsverzeichnis";
    /** Text für die Ortsuche */
    public static final String mLocSearchDlg_Next = "Vorblättern";
    /** Text für die Ortsuche */
    public static final String mLocSearchDlg_Prev = "Zurückblättern";
    /** Text für die Ortsuche */
    public static final String mLocSearchDlg_NoResults = "Keine Treffer";
    
    
    /** Text für die NmsDialog */
    public static final String mNmsDlg_Title               = "NMS";
    /**
     * Labels for the NMS dialogs, grouped by the prefixes NmsDlg, NmsAdrDlg, NmsAdrSearchDlg and
     * NmsSendDlg. Entries ending in a colon, such as "Adresse:" or "Nummer:", label an input field
     * and expect the value to follow on the screen.
     */
    public static final String mNmsDlg_Responsable         = "Anfrage NMS";
    public static final String mNmsDlg_LoadContact         = "Lade Kontakte";
    public static final String mNmsDlg_DeleteAll           = "Alle löschen";
    public static final String mNmsDlg_ShowMap             = "Karte zeigen";
    public static final String mNmsDlg_Addresses           = "Adressen";
    public static final String mNmsDlg_New                 = "Neue Vorlage";
    public static final String mNmsDlg_SearchAddress       = "Suche Adresse";
    /**
     * mNmsAdrDlg_Address and mNmsSendDlg_Address hold the same text "Adresse:", but they are
     * separate constants. Editing one leaves the other unchanged, so a wording change must be made
     * in both places.
     */
    public static final String mNmsAdrDlg_Address          = "Adresse:";
    public static final String mNmsAdrDlg_Name             = "Name:";
    public static final String mNmsAdrDlg_Type             = "NMS Typ";
    public static final String mNmsAdrSearchDlg_Address    = "Adressensuche:";
    public static final String mNmsAdrSearchDlg_List       = "Adressen:";
    public static final String mNmsReceived                = "NMS empfangen";
    public static final String mNmsSendDlg_Title           = "Nav. Message";
    public static final String mNmsSendDlg_Message         = "Nachricht:";
    /**
     * Means "Message too long!". The trailing space is part of the constant, so any text
     * concatenated after it starts as a separate word.
     */
    public static final String mNmsSendDlg_MsgToBig        = "Nachricht zu lange! ";
    public static final String mNmsSendDlg_TxtTemplate     = "Textvorlage:";
    public static final String mNmsSendDlg_Template        = "Vorlage verwenden";
    public static final String mNmsSendDlg_Coord           = "Koordinaten:";
    public static final String mNmsSendDlg_No              = "Nummer:";
    public static final String mNmsSendDlg_Address         = "Adresse:";
    /**
     * The field label is the English word "Subject:", even though it sits in the German table.
     */
    public static final String mNmsSendDlg_Subject         = "Subject:";
    /**
     * Label for the help-call message type, next to the other send-dialog labels.
     */
    public static final String mNmsSendDlg_HelpCall        = "Hilferuf";
    /**
     * Tells the user that an NMS is invalid and asks them to delete it.
     */
    public static final String mNmsSendDlg_Invalid         = "Nicht gültige NMS bitte löschen";
    
    
    /** Help call */
    public static final String mMapCanvas_NoValidPosition  = "Keine gültige Position zum Versenden vorhanden!";
    /**
     * Label for creating a help call. It sits next to mMapCanvas_NoValidPosition, which reports
     * that there is no valid position to send.
     */
    public static final String mMapCanvas_NoDefHelpCall    = "Hilferuf erstellen";        
    
    /** Text für das Mapcanvas Menus */
    public static final String mMapCanvas_hideMenu = "Menu verlassen";
    /** Text für das Mapcanvas Menus */
    public static final String mMapCanvas_selectMap = "Zoom";
    /** Text für das Mapcanvas Menus */
    public static final String mMapCanvas_SendCurLoc = "Position versenden";
    /** Text für das Mapcanvas Menus */
    public static final String mMapCanvas_Loading = "Laden...";
    /** Text für das Mapcanvas Menus */
    public static final String mMapCanvas_Connected = "GPS verbunden";
    /** Text für das Mapcanvas Menus */
    public static final String mMapCanvas_Disconnected = "GPS getrennt";
    /** Text für das Mapcanvas Menus */
    public static final String mMapCanvas_MapReticle = "Position";
    /** Text für das Mapcanvas Menus */
    public static final String mMapCanvas_MapTrack = "Karte<->Track";
    /** Text für das Mapcanvas Menus */
    public static final String mMapCanvas_Display           = "Display";
    /** Text für das Mapcanvas Menus */
    public static final String mMapCanvas_DisplayChangeSize = "Die Displayabmessungen wurden verändert, bitte ape@map neu starten!";
    /**  Text für MapCanvas Commands  */
    public static final String mMapCanvas_CmdMapOnfOff      = "Karte ein/aus";
    /**  Text für MapCanvas Commands  */
    public static final String mMapCanvas_CmdSpurOnOff      = "Spur ein/aus";
    /**  Text für MapCanvas Commands  */
    public static final String mMapCanvas_CmdShowGpsInfo    = "GPS-Info anzeigen";
    /**  Text für MapCanvas Commands  */
    public static final String mMapCanvas_CmdToggleReticle  = "Fadenkreuz ein/aus";        
    /**  Text für MapCanvas Commands  */        
    public static final String mMapCanvas_CmdZoomInInfo     = "Zoom Richtung Details";        
    /** Text für MapCanvas Commands */
    public static final String mMapCanvas_CmdZoomOutInfo    = "Zoom Richtung Übersicht";        
    /** Text für MapCanvas Commands */
    public static final String mMapCanvas_CmdToggleReticleInfo = "Blendet das Fadenkreuz ein bzw. wieder aus.";        
    /** Text für MapCanvas Commands */
    public static final String mMapCanvas_CmdSpurOnOffInfo = "Blendet die Spur ein bzw. wieder aus.";
    /**  Text für MapCanvas Commands  */
    public static final String mMapCanvas_CmdMapOnfOffInfo = "Schließt die Karte wenn geöffnet und umgekehrt";
    /**  Text für MapCanvas Commands  */
    public static final String mMapCanvas_CmdMapRotation  = "Karte drehen";
    /**  Text für MapCanvas Commands  */
    public static final String mMapCanvas_CmdRotationInfo = "Karte um 90 oder 270 Grad drehen.";        
    /** Zeiger der anzeigt in welche Richtung man sich bewegt */
    public static final String mMapCanvas_DirectionPointer = "Zeiger der aktuellen Bewegungsrichtung";
    /** Text für die Position über das Netzwerk */
    public static final String mMapCanvas_NetPos = "Position mit Netzwerk";
    /** Kurztext für Satelliten */
    public static final String mMapCanvas_Sat = "Sat.";
    
    
    /** Karten Verzeichnis wählen */
    public static final String mApemapDir             = "Karten Verzeichnis wählen";
    /** Pseudobefehl für zurücknavigieren im Filedialog*/
    public static final String mBack             = "Zurück";    
    /** Pseudobefehl für Bestätigen */
    public static final String mConfirm          = "Bestätige";    
    /** Pseudobefehl für Kopieren */
    public static final String mCopy             = "Kopieren";    
    /** Pseudobefehl für Schneiden */
    public static final String mCut              = "Ausschneiden";    
    /** Pseudobefehl für Entfernen */
    public static final String mDelete           = "Löschen";    
    /** Pseudobefehl für Löschen der Datei "@" */
    public static final String mDeleteFileQuestion = "Willst du \"@\" wirklich löschen?";    
    /** Titel der Frage zum Löschen einer Datei */
    public static final String mDeleteFileTitel = "Frage";    
    /** String für Dialog "Erzeuge Directory" */
    public static final String mDirectoryCreationTitel = "Erzuge Directory";
    /** String für Dialog "Erzeuge Directory Name" */
    public static final String mDirectoryCreationName = "Name";
    /** Pseudobefehl für Folder Erzeuging */
    public static final String mCreateDirectory  = "Erzeuge";    
    /** Pseudobefehl für Verlassen */
    public static final String mExit             = "Exit";    
    /** Pseudobefehl für Fehler */
    public static final String mError            = "Fehler";    
    /** Pseudobefehl für Dateiname umschreiben */
    public static final String mRename            = "Umbenennen";    
    /**
     * Title for the rename dialog. It holds the same word as mRename, but as its own constant, so
     * the command label and the dialog title can be changed independently.
     */
    public static final String mRenameTitle      = "Umbenennen";    
    /**
     * Prompt for the new name inside the rename dialog.
     */
    public static final String mRenameName       = "Neuer Name";    
    /** Pseudobefehl für Statistik reset*/
    public static final String mReset            = "Reset";    
    /** Hinweis zur Lizenz-Aktivierung */
    public static final String mInfoLicenses = "Ohne Aktivierung wird die Karte für die Tour nur vorgeladen. Du kannst Sie dann später Aktivieren, ohne Sie erneut herunterladen zu müssen. Eine detaillierte Kartenansicht ist erst nach der Aktivierung möglich.";
    /** Pseudobefehl für Einfügen */
    public static final String mPaste            = "Einfügen";    
    /** Text für den Settings Dialog */
    public static final String mPropertiesAll      = "Alle Einstellungen";
    /** Text für den Settings Dialog */
    public static final String mPropertiesCom      = "Kommunikation";
    /** Text für den Settings Dialog */
    public static final String mPropertiesGen      = "Allgemein";
    /** Text für den Settings Dialog */
    public static final String mPropertiesGui      = "Anzeige";
    /** Text für den Settings Dialog */
    public static final String mPropertiesPlugins  = "Plugins";    
    /** Text für den Settings Dialog */
    public static final String mPropertiesTrack    = "Track";
    /** Text für den Settings Dialog */
    public static final String mPropertiesMap      = "Karten";
    /** Text für den Settings Dialog */
    public static final String mPropertiesGPS      = "GPS";
    /** Text für den Settings Dialog */
    public static final String mPropertiesProfilSave      = "Profil speichern";
    /** Text für den Settings Dialog */
    public static final String mPropertiesProfilSaveInfo      = "Profil erfolgreich gespeichert unter:";
    /**
     * Command label for loading a saved settings profile. The next constant is the success text
     * shown afterwards.
     */
    public static final String mPropertiesProfilLoad      = "Profil laden";
    /**
     * The \n puts the restart request on its own line after the success sentence. The text says
     * the loaded settings only take effect after a restart.
     */
    public static final String mPropertiesProfilLoadInfo      = "Profil erfolgreich geladen!\nBitte starte ape@map neu damit die geänderten Einstellungen wirksam werden!";
    /** Text für Settings Dialog, sprechen für sich */
    public static final String mProperty                 = "Eigenschaft";
    /**
     * Title for the prompt that asks for a new property value.
     */
    public static final String mPropNewValueTitel        = "Neuer Wert";
    /**
     * Starts with a lowercase "ist" ("is"), so it reads as the end of a sentence whose subject,
     * the rejected input, is placed in front of it. The parenthesis suggests that the decimal
     * separator may be the wrong one.
     */
    public static final String mNotANumber               = "ist keine Zahl! (Falsches Dezimal Trennzeichen?)";
    /**
     * Follows the same sentence-tail pattern as mNotANumber, for input that is not a whole number,
     * such as 2.5.
     */
    public static final String mNotAWholeNumber          = "ist keine ganze Zahl";
    /**
     * Command labels for track recording. Start and stop are separate constants; there is no
     * single toggle text.
     */
    public static final String mCmdEditTrack             = "Edit Track";
    public static final String mProperties               = "Einstellungen";
    public static final String mCmdStartTrack            = "Start Track";
    public static final String mCmdStopTrack             = "Stop Track";
    /**
     * Means "selection on/off". It is a toggle label, unlike the start and stop labels above it.
     */
    public static final String mCmdStepTrack             = "Auswahl ein/aus";
    
    /**
     * Menu command labels for the main screen. mCmdTracks has the same wording as mTrackDlg_Title
     * and mCmdMaps the same as mPropertiesMap, but each is a separate constant.
     */
    public static final String mCmdOpenTrack             = "Track öffnen";
    public static final String mCmdClearDest             = "Zielpunkt löschen";
    public static final String mCmdCloseTrack            = "Schließe Track";
    public static final String mCmdTracks                = "Track Verwaltung";
    public static final String mCmdGps                   = "Gps";
    public static final String mCmdMaps                  = "Karten";
    /**
     * Means "NMS management", the menu entry that leads to the NMS dialog labels defined above.
     */
    public static final String mCmdNavMsgs               = "NMS Verwaltung";
    public static final String mCmdSearch                = "Ortsuche";
    public static final String mCmdSpurReset             = "Spur zurücksetzen";
    public static final String mCmdCloseMap              = "Schließe Karte";
    /**
     * Paired with mCmdClearDest: one sets the destination point and the other clears it.
     */
    public static final String mCmdDest                  = "Zielpunkt setzen";
    public static final String mCmdAbout                 = "Über ape@map";
    /**
     * Means "send error file".
     */
    public static final String mCmdSendLog               = "Fehlerdatei senden";
    /**
     * Menu label for deleting licences. It matches the mLicenceMgr_ClearInfo explanation and the
     * mPropClearLicenses setting name.
     */
    public static final String mCmdClearLicenses         = "Lösche Lizenzen";
    public static final String mCmdAddPoint              = "Wegpunkt hinzufügen";
    
    /** Text für die Tastenbelegung */
    public static final String mKeyAssign_KeyAssign      = "Befehle/Tasten";
    /**
     * Labels for the key-assignment screen, covering assigning, removing, running the bound
     * command and prompting for a key press.
     */
    public static final String mKeyAssign_AssignKey      = "Taste zuweisen";
    public static final String mKeyAssign_RemoveKey      = "Taste entfernen";
    public static final String mKeyAssign_Execute        = "Befehl ausführen";
    public static final String mKeyAssign_PressKey       = "Bitte Taste Drücken";
    public static final String mKeyAssign_Key            = "Taste";
    /**
     * Means "no key" and is shown for a command that has no key bound to it.
     */
    public static final String mKeyAssign_KeyNo          = "Keine Taste";
    public static final String mKeyAssign_Info           = "Information";
    /**
     * Names five keys (up, down, left, right and select) that cannot be given other functions. The
     * \n puts the request to pick a different key on a new line. The labels for exactly these five
     * follow as mKeyAssign_Up through mKeyAssign_Fire.
     */
    public static final String mKeyAssign_ForbiddenKey   = "Die Tasten RAUF,RUNTER,LINKS,RECHTS und AUSWAHL können nicht mit anderen Funktionen belegt werden.\nBitte eine andere Taste wählen.";
    public static final String mKeyAssign_Up             = "Rauf";
    public static final String mKeyAssign_Down           = "Runter";
    public static final String mKeyAssign_Left           = "Links";
    public static final String mKeyAssign_Right          = "Rechts";
    public static final String mKeyAssign_Fire           = "Auswahl";
    /**
     * The two menu keys come after the five fixed navigation keys. Their labels are "Menü1" and
     * "Menü2".
     */
    public static final String mKeyAssign_Menue1         = "Menü1";
    public static final String mKeyAssign_Menue2         = "Menü2";
        
    /** Allgemeine Texte */
    public static final String mOk = "Ok"; 
    /**
     * General short labels: yes, no, cancel, not found, save and close.
     */
    public static final String mYes = "Ja"; 
    public static final String mNo = "Nein"; 
    public static final String mCancel = "Abbrechen"; 
    public static final String mNotFound = "Nicht gefunden"; 
    public static final String mSave = "Speichern"; 
    public static final String mClose = "Schließen"; 
    /**
     * Tells the user that the map currently in use cannot be deleted.
     */
    public static final String mDelMap = "Die aktuell verwendete Karte kann nicht gelöscht werden!"; 
    /**
     * Template in which @ is the name of the existing file. The two \n leave an empty line before
     * the final question "Überschreiben?" ("Overwrite?").
     */
    public static final String mOverwriteFileQuestion = "Datei \"@\" existiert bereits!\n\nÜberschreiben?"; 
    /**
     * The first line announces the GPS device search. The second line, in English, gives the
     * expected waiting time.
     */
    public static final String mSearchGps = "Suche nach GPS Geräten\n(approx. 30 seconds)";    
    public static final String mSelect = "Auswahl"; 
    public static final String mSend = "Senden"; 
    public static final String mInformation = "Information"; 
    public static final String mEdit = "Edit"; 
    public static final String mWaiting = "Warten..."; 
    /**
     * "Verbinden" connects to a GPS device. The "(Emu)" variant on the next line is the emulator
     * connection, which is what mError_0018 reports on failure.
     */
    public static final String mGpsConnect = "Verbinden"; 
    public static final String mGpsConnectEmu = "Verbinden (Emu)"; 
    public static final String mGpsDisconnect = "Trennen";
    /**
     * Prompt asking the user to choose a GPS device from the search results.
     */
    public static final String mGpsDeviceSelect = "Bitte wähle ein GPS Gerät";
    public static final String mGpsSearch = "Suche Geräte";
    public static final String mGpsSearchInfo = "Suche GPS Geräte...";
    /**
     * Ends with "error: " on a second line, so a detail appended to this constant lands right
     * after the colon.
     */
    public static final String mGpsSearchFailed = "Suche nach GPS Geräten fehlgeschlagen!\nerror: "; 
    public static final String mOpen = "Öffnen";
    public static final String mGpsWatch = "Zeige GPS Daten";
    /**
     * Latitude, longitude and altitude labels for the GPS data view, in the German words Breite,
     * Länge and Höhe.
     */
    public static final String mGpsWatchLat = "Breite";
    public static final String mGpsWatchLon = "Länge";
    public static final String mGpsWatchAlt = "Höhe";
    public static final String mGpsManagementTitle = "Gps Management";
    public static final String mMapDlg_Title = "Karten";
    public static final String mMapDlg_Reload = "Neu Laden";
    public static final String mMapDlg_ShowAtlas = "Enter";    
    public static final String mMapDlg_Up = "Rauf";
    public static final String mOpenLastMap = "Letzte Karte öffnen";
    /**
     * Map warnings: the display size is not supported, the GPS position is outside the map, and
     * faulty map descriptors were found.
     */
    public static final String mMapBadDisplaySize = "Die aktuelle Karte unterstützt nicht die Displayabmessungen!";
    public static final String mMapGpsPosOutOfMap = "GPS Position außerhalb der Karte!";
    public static final String mMapInvalidDescriptors = "Fehlerhafte(r) Mapdescriptor(en) gefunden!";
    /**
     * Means "Searching for satellites...", shown while no satellite fix is available.
     */
    public static final String mInfoNoSat = "Suche nach Satelliten...";
    /**
     * Describes the GPS toggle: it disconnects when connected and connects otherwise. The label
     * follows on the next line.
     */
    public static final String mGpsCmdOnOff_Info = "Trennt die GPS Verbindung wenn verbunden und umgekehrt";
    public static final String mGpsCmdOnOff = "GPS ein/aus";
    
    /** Strings für die Konfig Eigenschaften */
    public static final String mPropTransparency = "Transparenz";
    /** Strings für die Konfig Eigenschaften */
    public static final String mPropTransparencyInfo = "Wenn eingeschaltet werden Menüeinträge mit halb-transparentem Hintergrund gezeichnet.\nDas ist jedoch bei geringfügig langsamer und benötigt etwas mehr Speicher."; 
    /** Auswahlwerte für die GPS Quelle */
    public static final String [] mPropGpsSourceValues = {"GPS","Bluetooth_GPS"}; 
    /**
     * Repeats the two sources of mPropGpsSourceValues in the same order and adds a third.
     * Positions 0 and 1 therefore mean the same source in both lists. Only the array references
     * are final; any code can still overwrite an element, for example by assigning to
     * mPropGpsSourceValues2[0], and that changes the label for every reader of the table.
     */
    public static final String [] mPropGpsSourceValues2 = {"GPS","Bluetooth_GPS","HGE-100"}; 
    
    /**
     * Five modes for the direction pointer: off, sensitive, sluggish, very sluggish and compass.
     */
    public static final String [] mMapCanvas_DirectionPointerValues = {"Aus","Sensibel","Träge","Sehr träge","Kompass"}; 
    /**
     * Off, on and blinking. mMapCanvas_CentralPointValues holds the same three labels in a
     * separate array, so editing one list does not change the other.
     */
    public static final String [] mMapCanvas_CompassPointerValues   = {"Aus","Ein","Blinkend"}; 
    /**
     * Only two entries, off and on, for map rotation. The rotation command text elsewhere speaks
     * of turning the map by 90 or 270 degrees.
     */
    public static final String [] mMapCanvas_MapRotationValues      = {"Aus","Ein"}; 
    public static final String [] mMapCanvas_CentralPointValues     = {"Aus","Ein","Blinkend"}; 
    
    /**
     * Light levels off, 50% and 100%. The percent signs are part of the labels.
     */
    public static final String [] mPropDisplayLightLevels = {"Aus","50%","100%"}; 
    /**
     * Index 0 is on ("Ein") and index 1 is off ("Aus"). This is the reverse of the other choice
     * lists in this table, which start with "Aus".
     */
    public static final String [] mBooleanChoices     =  {"Ein","Aus"}; 
    /**
     * When to show the trail: never, when no track is open, or always.
     */
    public static final String [] mPropAutoTrackMode_Modes     =  {"Nie","Wenn kein Track","Immer"}; 
    /**
     * Pen widths normal, thick and very thick, for the setting described by mPropTrackPenSizeInfo.
     */
    public static final String []  mPropTrackPenSizeOptions = {"Normal","Dick","Sehr dick"};
    
    // Statistik Einstellungen
    public static final String mPropertyHeader              = "Statistik-Werte";
    /**
     * Statistics settings. Each label carries its unit in spaces inside parentheses, such as "( s
     * )", "( J )" for years, "( kg )" and "( cm )".
     */
    public static final String mSettingHeader               = "Statistik Einstellung";
    /**
     * The value sets how fast the statistic pages change in the cockpit view. The unit in the
     * label is seconds.
     */
    public static final String mPropertyPageSliding         = "Seitenwechselgeschwindigkeit ( s )";
    public static final String mPropertyPageSlidingInfo     = "Dieser Wert lägt die Schnelligkeit der Seitenwechsel für die Statistikwerte in der Cockpitansicht fest!"; 
    /**
     * Age, weight and height labels. Their info texts all state that the value is needed to
     * compute the calories burned.
     */
    public static final String mPropertyAge                 = "Alter ( J )";
    public static final String mPropertyAgeInfo             = "Dieser Wert beinhaltet das Alter des Benutzers. Er wird für die Berechnung für die verbrauchten Kalorien benötigt!"; 
    public static final String mPropertyWeight              = "Körpergewicht ( kg )";
    public static final String mPropertyWeightInfo          = "Dieser Wert beinhaltet das Körpergewicht des Benutzers. Er wird für die Berechnung für die verbrauchten Kalorien benötigt!";
    public static final String mPropertySize                = "Körpergröße ( cm )";
    public static final String mPropertySizeInfo            = "Dieser Wert beinhaltet die Körpergröße des Benutzers. Sie wird für die Berechnung für die verbrauchten Kalorien benötigt!";
    /**
     * Sex setting. The two choice labels follow in mPropertySex_Man and mPropertySex_Woman.
     */
    public static final String mPropertySex                 = "Geschlecht";
    public static final String mPropertySexInfo             = "Dieser Wert beinhaltet das Geschlecht eines Benutzers.";
    public static final String mPropertySex_Man             = "Mann";
    public static final String mPropertySex_Woman           = "Frau";
    public static final String mPropertyMovement            = "Aktivität";
    /**
     * Confirmation question asked before a property is reset.
     */
    public static final String mPropertyReset               = "Willst du diese Eigenschaft wirklich zurücksetzen?";
    /**
     * Label and info text for switching the automatic page change of the statistics values on and
     * off.
     */
    public static final String mPropertyActivateSwap        = "Aktivierung von auto. Seitenwechsel";
    public static final String mPropertyActivateSwapInfo    = "Mit dieser Option können sie das automatische Wechsel der Statistikwerte aktvieren und deaktivieren!";
    
    // Statistik Werte
    public static final String mValueHeader                 = "Statistik Werte";
    /**
     * Statistic headers. mValueHeader and mPropertyHeader differ only by a hyphen ("Statistik
     * Werte" versus "Statistik-Werte"), and each is its own constant.
     */
    public static final String mOverlayHeader               = "Statistik";
    public static final String mStatisticManagement         = "Statistik Verwaltung";
    /**
     * Every statistic has a _Name label with its unit in parentheses and a _Desc sentence.
     * Distance is in km, altitudes in m, speeds in km/h, pace in min/km, time in min and energy in
     * kcal.
     */
    public static final String mValueDistance_Name          = "Entfernung (km)";
    public static final String mValueDistance_Desc          = "Dieser Wert zeigt die zurückgelegte Entfernung eines Benutzers an!"; 
    public static final String mValueLosAltitude_Name       = "Höhenverlust (m)";
    public static final String mValueLosAltitude_Desc       = "Dieser Wert zeigt die Summe aller Höhenverluste eines Benutzers an!";
    public static final String mValueGaiAltitude_Name       = "Höhengewinn (m)";
    public static final String mValueGaiAltitude_Desc       = "Dieser Wert zeigt die Summe aller Höhengewinne eines Benutzers an!";
    /**
     * Minimum and maximum altitude are the lowest and highest values reached so far. Loss and gain
     * above are sums over all descents and ascents.
     */
    public static final String mValueMinAltitude_Name       = "Min.Höhe (m)";
    public static final String mValueMinAltitude_Desc       = "Dieser Wert zeigt die niedrigste Höhe, die ein Benutzer bis jetzt erreicht hat!";
    public static final String mValueMaxAltitude_Name       = "Max.Höhe (m)";
    public static final String mValueMaxAltitude_Desc       = "Dieser Wert zeigt die höchste Höhe, die ein Benutzer bis jetzt erreicht hat!";
    public static final String mValueCurAltitude_Name       = "Höhe (m)";
    public static final String mValueCurAltitude_Desc       = "Dieser Wert zeigt die aktuelle Höhe eines Benutzers an!";
    /**
     * Average, minimum, maximum and current speed share the km/h unit.
     */
    public static final String mValueAvgSpeed_Name          = "Durch. Geschw. (km/h)";
    public static final String mValueAvgSpeed_Desc          = "Dieser Wert zeigt die Durchschnittsgeschwindigkeit eines Benutzers an!";
    public static final String mValueMinSpeed_Name          = "Min.Geschw. (km/h)";
    public static final String mValueMinSpeed_Desc          = "Dieser Wert zeigt die min. Geschwindigkeit eines Benutzers an!";
    public static final String mValueMaxSpeed_Name          = "Max.Geschw. (km/h)";
    public static final String mValueMaxSpeed_Desc          = "Dieser Wert zeigt die max. Geschwindigkeit eines Benutzers an!";
    public static final String mValueCurSpeed_Name          = "Geschw. (km/h)";
    public static final String mValueCurSpeed_Desc          = "Dieser Wert zeigt die aktuelle Geschwindigkeit eines Benutzers an!";
    /**
     * Pace is the inverse of speed. At 12 km/h one kilometre takes 60 / 12 = 5 minutes, which is
     * shown as 5 min/km.
     */
    public static final String mValueAvgPace_Name           = "Durch.Tempo (min/km)";
    public static final String mValueAvgPace_Desc           = "Dieser Wert zeigt das Durchschnittstempo eines Benutzers an!";
    public static final String mValueCurPace_Name           = "Tempo (min/km)";
    public static final String mValueCurPace_Desc           = "Dieser Wert zeigt das aktuelle Tempo eines Benutzers an!";
    /**
     * Elapsed minutes since statistics recording started.
     */
    public static final String mValueTime_Name              = "Zeit (min)";
    public static final String mValueTime_Desc              = "Dieser Wert zeigt die verstrichene Zeit seit dem Start der Statistikaufzeichnung!";
    /**
     * Calories burned. The settings for age, weight and height in the block above feed this
     * figure.
     */
    public static final String mValueCalo_Name              = "Kalorien (kcal)";
    public static final String mValueCalo_Desc              = "Dieser Wert zeigt die verbrannten Kalorien an!";
    /**
     * The pairs here are interleaved: mValueTargetTotal_Desc comes directly after
     * mValueTarget_Name, and mValueTarget_Desc comes after mValueTargetTotal_Name. Match a label
     * to its sentence by name, not by position.
     */
    public static final String mValueTarget_Name            = "Zieldistanz (km)";
    public static final String mValueTargetTotal_Desc       = "Dieser Wert zeigt die Länge der aktuellen Tour an!";
    public static final String mValueTargetTotal_Name       = "Tourlänge (km)";
    public static final String mValueTarget_Desc            = "Dieser Wert zeigt die Entfernung in Meter von der aktuellen Position bis zum Tour-Ziel!";
    /**
     * Unlike the texts around them, these four hold identifier-like words without spaces instead
     * of German prose.
     */
    public static final String mIconValues                  = "IconValues";
    public static final String mIconSetting                 = "IconSetting";
    public static final String mIconReset                   = "IconReset";
    public static final String mIconProperty                = "IconProperty";
    /**
     * Both texts state that a changed setting only applies after a restart. The second asks
     * whether to quit now, with \n\n setting the question apart.
     */
    public static final String mPropertyExit                = "Diese Änderung erfordert einen Neustart!";
    public static final String mPropertyRequiresRestart     = "Die von dir geänderten Einstellungen werden erst wirksam, wenn ape@map neu gestartet wird.\n\nape@map jetzt beenden?";
    
    /**
     * Labels for the track statistics view. Several are abbreviated with a dot, such as "Geschw."
     * and "Einst.", to keep them short.
     */
    public static final String mTrackStatistic_TrackStatistic = "Track Statistik";
    public static final String mTrackStatistic_TrackInfo      = "Track Info";
    public static final String mTrackStatistic_Time           = "Zeit";
    /**
     * mTrackStatistic_RecordingTrackLengthAlt and mTrackStatistic_Heightmeters both read
     * "Höhenm.", and each is a separate constant.
     */
    public static final String mTrackStatistic_RecordingTrackLengthAlt = "Höhenm.";
    public static final String mTrackStatistic_AltModel       = "Höhenverlauf";
    public static final String mTrackStatistic_Length         = "Länge";
    public static final String mTrackStatistic_Duration       = "Dauer";
    public static final String mTrackStatistic_Speed          = "Geschw.";
    public static final String mTrackStatistic_Heightmeters   = "Höhenm.";    
    public static final String mTrackStatistic_Settings       = "Einst.";
    public static final String mTrackStatistic_AltName        = "Höhenver.";
    /**
     * The Prop_Show labels name which values the track statistics view displays: time, duration,
     * speed, distance and altitude metres, track length and track altitude metres.
     */
    public static final String mTrackStatistic_Prop_ShowTime        = "Zeit";
    public static final String mTrackStatistic_Prop_ShowDuration    = "Dauer";
    public static final String mTrackStatistic_Prop_ShowSpeed       = "Geschwindigkeit";
    public static final String mTrackStatistic_Prop_ShowWeg         = "Weg/Höhenmeter";
    public static final String mTrackStatistic_Prop_ShowTrackLength = "Track-Länge";
    public static final String mTrackStatistic_Prop_ShowTrackHeight = "Track-Höhenmeter";
    
    
    /** Text für MapListe */
    public static final String mMapList_Title = "Karte auswählen";
    /**
     * Messages for an empty map list: no location data, or no maps available.
     */
    public static final String mMapList_NoAvailableDB = "Keine Ortsdaten vorhanden!";
    public static final String mMapList_MapNoAvailable = "Keine Karten vorhanden";
    
    /**  Text für Waypoint Menu  */
    public static final String mWaypoints = "Wegpunkte";
    /**  Text für Waypoint Menu  */
    public static final String mWaypoints_AutoPopupMode = "automatisch  öffnen";
    /**  Text für Waypoint Menu  */
    public static final String mWaypoints_AutoPopupMode_Description = "Legt fest, ob Wegpunkte automatisch geöffnet werden sollen (siehe \"automatisch öffnen Distanz\")"; 
    /**  Text für Waypoint Menu  */
    public static final String mWaypoints_AutoPopupDistanz = "automatisch  öffnen: Distanz";
    /**  Text für Waypoint Menu  */
    public static final String mWaypoints_AutoPopupDistanz_Description = "Legt die Distanz fest, innerhalb der Wegpunkte automatisch geöffnet werden."; 
    /**  Text für Waypoint Menu  */
    public static final String mWaypoints_AutoCloseMode = "automatisch  schließen";
    /**  Text für Waypoint Menu  */
    public static final String mWaypoints_AutoCloseMode_Description = "Legt fest wann Wegpunkte, die durch durch \"automatisch öffnen\" geöffnet wurde, wieder geschlossen werden"; 
    /**  Text für Waypoint Menu  */
    public static final String mWaypoints_SearchMode = "Suchumkreis";
    /**  Text für Waypoint Menu  */
    public static final String mWaypoints_SearchMode_Description = "Suchumkreis für Wegpunkte (aus dem globalen Wegpunkt Speicher). Bei \"nur vom Track\" werden keine Punkte des globalen Wegpunktspeichers abgefragt. Bei großen Umkreisen kann dieser Wert die Performance negativ beeinflussen."; 
    /**
     * Five search radii: off, only from the track, 10 km, 20 km and 50 km. The description above
     * says the "only from the track" choice skips the global waypoint store and that large radii
     * can slow things down.
     */
    public static final String [] mWaypoints_SearchMode_Values     = {"Aus","Nur vom Track","10km","20km","50km"};
    public static final String mTrackDlg_Title                     = "Track Verwaltung";
    public static final String mTrackDlg_StartTrack                = "Start Track";
    public static final String mTrackDlg_StartTrackName            = "Name";
    /**
     * Template in which @ is the name of the last track. The text asks whether to continue it.
     */
    public static final String mTrackDlg_LastTrack                 = "Letzen Track \"@\" fortsetzen?";
    /**
     * Template in which @ is the track name. The two \n leave an empty line before the overwrite
     * question.
     */
    public static final String mTrackDlg_Overwrite                 = "Track \"@\" bereits vorhanden!\n\nÜberschreiben?";
    /**
     * Warns that this operation can reload, back up or delete the NMS database.
     */
    public static final String mTrackDlg_BackupWarning             = "Warnung diese Operation kann Deine NMS Datenbank neu Laden bzw. Sichern oder löschen";    
    public static final String mTrackDlg_OverwriteTitle            = "Frage";
    public static final String mTrackDlg_AppendTrack               = "Track fortsetzen";
    /**
     * Asks whether the data from the trail should be taken over into the track.
     */
    public static final String mTrackDlg_AppendSpur                = "Willst du die Daten aus der Spur in den Track übernehmen?";
    public static final String mTrackDlg_StopTrack                 = "Stop Track";
    public static final String mTrackDlg_AddPoint                  = "Punkt hinzufügen";
    public static final String mTrackDlg_AddPointDesc              = "Beschreibung";
    public static final String mTrackDlg_DrawTrack                 = "Track zeichnen";
    public static final String mTrackDlg_OpenTrack                 = "Track öffnen";
    public static final String mTrackDlg_CloseTrack                = "Track schließen";
    public static final String mTrackDlg_NewTrack                  = "Neuer Track";
    /**
     * Name prompt for a new track point. The text says that an empty name means the point is not
     * saved.
     */
    public static final String mTrackDlg_NewTrackName              = "Name (Wenn leer, wird der Punkt nicht gespeichert";
    public static final String mTrackSelectDlg_Title               = "Track auswählen";
    /**
     * Asks whether to preload all zoom levels for the open tour.
     */
    public static final String mZoomLoad_InfoText                  = "Alle Zoomstufen für die geöffnente Tour vorladen?";
    public static final String mWmList_Options                     = "Optionen";
    
    /**
     * Auto-open modes: off, navigation points only, or always.
     */
    public static final String [] mWaypoints_AutoPopupMode_Values    = {"Aus","Navi-Punkte","Immer"};
    /**
     * Five distances: 10 m, 50 m, 100 m, 500 m and 1 km. The unit is part of each label, so 1km
     * means 1000 m, ten times the 100m entry.
     */
    public static final String [] mWaypoints_AutoPopupDistanz_Values = {"10m","50m","100m","500m","1km"};
    /**
     * Auto-close delays: off, 5 s, 10 s, 30 s and 60 s. The description above says this closes
     * waypoints that were opened automatically.
     */
    public static final String [] mWaypoints_AutoCloseMode_Values = {"Aus","5s","10s","30s","60s"};
    
    /** Multi poi dialog */
    public static final String mMultiPOIs = "Mehrere Orte gefunden, bitte einen auswählen"; 
    
    /**
     * Hint to press a key for details. The square brackets are literal characters in the text.
     */
    public static final String mTrack_InfoText = "Für Details [Taste drücken]";
// Trackdraw    
    public static final String mTrackDraw_StartPoint           = "Ersten Punkt zeichnen";
    /**
     * Prompts for drawing a track point by point. Each later step says the result is saved through
     * MENU.
     */
    public static final String mTrackDraw_NextPoint            = "Nächsten Punkt zeichnen/löschen oder über MENU speichern";    
    public static final String mTrackDraw_EditPoint            = "Punkt editieren/löschen oder über MENU speichern";    
    /**
     * Label for deleting a single drawn point.
     */
    public static final String mTrackDraw_ClearPoint           = "Punkt löschen";



    ////////////////////////////////////////////////////////////////////////////
    ///////    Properties
    ////////////////////////////////////////////////////////////////////////////
    /** Anwendungsverzeichnis */
    public static final String mPropApplicationDir      = "Anwendungs Verzeichnis";
    /**
     * The info text has exactly the same wording as the label mPropApplicationDir.
     */
    public static final String mPropApplicationDirInfo  = "Anwendungs Verzeichnis";
    /** Farben */
    public static final String mPropSpurColor      = "Spurfarbe";
    /**
     * Describes the colour used for the trail and for tracks that are being recorded.
     * mPropTrackColor below is the colour for an opened track.
     */
    public static final String mPropSpurColorInfo  = "Farbe mit der die Spur bzw. Tracks, die gerade aufgezeichnet werden."; 

    public static final String mPropTrackColor      = "Trackfarbe";
    public static final String mPropTrackColorInfo  = "Farbe mit der geöffnete Track gezeichnet wird."; 
    /**
     * Colour and size settings for the navigation pointers.
     */
    public static final String mPropNavigationPointerColor      = "Zeigerfarbe";
    public static final String mPropNavigationPointerColorInfo  = "Farbe der Navigatonszeiger."; 
    public static final String mPropNavigationPointerSize      = "Zeigergrösse";
    public static final String mPropNavigationPointerSizeInfo  = "Größe der Navigationspfeile."; 

    /** Farbnamen */
    public static final String mColorBlack   = "Schwarz";
    /**
     * Eight colour names: black, white, red, green, blue, yellow, orange and magenta.
     */
    public static final String mColorWhite   = "Weiß";
    public static final String mColorRed     = "Rot";
    public static final String mColorGreen   = "Grün";
    public static final String mColorBlue    = "Blau";
    public static final String mColorYellow  = "Gelb";
    public static final String mColorOrange  = "Orange";
    public static final String mColorMagenta = "Magenta";

    /**
     * When set to "ein", the text of the current menu element is drawn in bold.
     */
    public static final String mPropCurItemBold     = "Akt.Menu-Element Fett";
    public static final String mPropCurItemBoldInfo = "Wenn \"ein\" wird der Text des aktuellen Menü-Elements mit Fetter Schrift dargestellt."; 
    /**
     * Track line thickness. Its choices are the three labels in mPropTrackPenSizeOptions.
     */
    public static final String mPropTrackPenSize          = "Track-Liniendicke";
    public static final String mPropTrackPenSizeInfo      = "Liniendicke für die Track (und Spur) Darstellung."; 
    public static final String mPropMinItemHeight     = "Menu-Element Mindesthöhe";
    /**
     * Explains that elements are always at least as tall as their text, and that raising this
     * minimum makes them easier to press.
     */
    public static final String mPropMinItemHeightInfo = "Bestimmt die Mindeshöhe der einzelnen Menüelemente. Die Elemente sind immer mindestens so groß, wie der enthaltene Text, zum leichteren Drücken der Element kann es sinnvoll sein die Höhe der Elemente zu erhöhen."; 
    public static final String mPropDisplayOrient = "Displayausrichtung";
    /**
     * Labels for portrait, landscape and sensor orientation. mPropDisplayOrient and
     * mPropDisplayOrientation hold the same title text as separate constants.
     */
    public static final String mPropDisplayOrient_Portait = "Hoch";
    public static final String mPropDisplayOrient_Land = "Quer";
    public static final String mPropDisplayOrient_Sensor = "Sensor";
    public static final String mPropDisplayOrientation = "Displayausrichtung";
    /**
     * With "Sensor", the orientation follows how the phone is held. "Hoch" means portrait and
     * "Quer" means landscape.
     */
    public static final String mPropDisplayOrientationInfo = "Legt fest ob der Display im \"Hoch\" bzw. \"Quer\"-Format verwendet wird. Bei \"Sensor\" wird die Ausrichtung automatisch der Lage des Handys angepasst.";    
    public static final String mPropTrackAutosavePoints = "Auto Speicher Intervall";
    /**
     * The track is saved each time the set number of new points is reached. With 20, saving
     * happens after points 20, 40, 60 and so on.
     */
    public static final String mPropTrackAutosavePointsInfo = "Der Track wird automatisch gespeichert sobald wieder die hier eingestellte Zahl von neuen Trackpunkten erreicht wurde.";    
    public static final String mPropTrackRecordIntervallMeters = "Trackpunkt alle XX Meter";
    /**
     * Taken with the seconds setting below, whichever limit is reached first triggers the next
     * point. With 50 m and 30 s, moving 50 m in 10 s records a point after those 10 s, and
     * standing still records one after 30 s.
     */
    public static final String mPropTrackRecordIntervallMetersInfo = "Der nächste Track-Punkt wird spätestens aufgezeichnet, wenn dieser Distanzunterschied erreicht wird, wenn nicht bereits vorher der bei \"Trackpunkt alle XX Sekunden\" eingestellte Zeitwert überschritten wurde.";
    public static final String mPropTrackRecordIntervallSeconds = "Trackpunkt alle XX Sekunden";
    public static final String mPropTrackRecordIntervallSecondsInfo = "Der nächste Track-Punkt wird mindestens in diesem Zeitintervall aufgezeichnet, wenn nicht bereits vorher der bei \"Trackpunkt alle XX Meter\" eingestellt Distanzwert übeschritten wurde.";
    public static final String mPropTrackFilter = "Track filtern";
    /**
     * The filter drops faulty points while recording. The text notes that with weak GPS it can
     * discard too many points, and then turning it off may help.
     */
    public static final String mPropTrackFilterInfo = "Der Filter eliminiert fehlerhafte Punkte beim Aufzeichnen eines Tracks. Bei Geräten mit schlechtem GPS kann das auch dazu führen, dass zu viele Punkt verworfen werden, so dass es sinnvoll sein kann den Filter zu deaktivieren.";     


    /** Richtungszeiger und Karten-Optionen */
    public static final String  mPropDirectionPointer        = "Richtungszeiger";
    /**
     * Direction pointer modes. The info text names the orange arrow in the centre, and
     * mPropCompassInfo names the orange triangular arrow on the compass circle.
     */
    public static final String  mPropDirectionPointerInfo    = "Legt den Modus für den Richtungszeiger (Oranger Pfeil in der Mitte) fest."; 
    public static final String  mPropCompass                 = "Richtungszeiger(Kompass)";
    public static final String  mPropCompassInfo             = "Legt den Modus für den Kompass-Richtungszeiger (Oranger dreieckiger Pfeil am Kompasskreis) fest."; 
    public static final String  mPropMapCanvasMapRotation    = "Drehen der Karte";
    /**
     * Sets whether and at which angles the map is rotated. Its choices come from
     * mMapCanvas_MapRotationValues.
     */
    public static final String  mPropMapCanvasMapRotationInfo= "Left fest, ob und in welchen Winkeln die Karte gedreht wird."; 
    public static final String  mPropMapNext                 = "Autom. Kartenwechsel";
    /**
     * Switches automatically to another map that covers the area once the edge of the current map
     * is reached.
     */
    public static final String  mPropMapNextInfo             = "Führt zum automatischen Wechsel der Karte wenn bei der akutellen Karte der Rand erreicht wird und eine andere Karte vorhanden ist, die den Bereich abdeckt."; 

    /**
     * Sets when the trail is shown. The three conditions are the labels in
     * mPropAutoTrackMode_Modes.
     */
    public static final String  mPropAutoTrackMode           = "Spur anzeigen";
    public static final String  mPropAutoTrackModeInfo       = "Legt fest, unter welchen Bedingungen die \"Spur\" angezeigt werden soll.";
    public static final String  mPropAltAdjusment            = "Höhenkorrektur";
    public static final String  mPropAltAdjustment           = "Höhenkorrektur";
    /**
     * The value is added to the altitude from GPS. A reading of 480 m with a correction of 20
     * gives 500 m, and a correction of -15 gives 465 m.
     */
    public static final String  mPropAltAdjustmentInfo       = "Dieser Wert wird zum vom GPS gelieferten Höhenwert addiert.";
    public static final String  mPropCoordinateFormat           = "Koordinaten Format";
    public static final String  mPropCoordinateFormatInfo       = "Legt das Standard GPS Koordinatenformat für die Anzeige von Koordinaten fest.";
    public static final String  mPropDisplayLight            = "Dauer-Beleuchtung";
    /**
     * When "ein", the screen light stays on as long as the app is in the foreground. The text
     * warns that this uses a lot more battery.
     */
    public static final String  mPropDisplayLightInfo        = "Wenn \"ein\" bleibt die Bildschirmbeleuchtung aktiv so lange apemap im Vordergrund ist. Das erhöht jedoch den Akku-Verbrauch erheblich.";
    public static final String  mPropAutoTrackLength         = "Spurlänge in Punkten";
    /**
     * The trail keeps at most this many recorded points and uses the same recording criteria as
     * tracks. With 100, the oldest point drops out once a 101st would be added.
     */
    public static final String  mPropAutoTrackLengthInfo     = "Zur besseren Orientierung wird auch, wenn du keinen Track aufzeichnest das letzte Stück deiner Bewegung aufgezeichent. In apemap wird das als Spurz bezeichnet. Die Spur enthält maximal diese Anzahl von aufgezeichneten Punkten. Bei der Aufzeuchnung der Punkte für die Spur gelten die selben Kriterien/Parameter, wie bei der Trackaufzeichnung."; 
    public static final String  mPropCentralPoint            = "Mittelpunkt";
    public static final String  mPropUseNMS                  =  "NMS verwenden";
    /**
     * Explains NMS as SMS messages that carry location coordinates, so a position can be sent and
     * received.
     */
    public static final String  mPropUseNMSInfo              =  "NMS ist die Kurzbezeichnung für (N)avigation (M)essage (S)ystem. Dabei handelt es sich um SMS Nachrichten die Ortskoordinaten enthalten. So können einfach Nachrichten mit Position verschickt und empfangen werden um z.B jemandem deine Position zu übermitteln."; 
    public static final String  mPropInfoPaneShowPosition = "Positionsinfo in Kopfzeile";
    public static final String  mPropInfoPaneShowPositionInfo = "Dadurch kannst du die akutelle Position in der Informations-Zeile anzeigen lassen.";
    public static final String  mInfoPaneLine1           = "Infozeile 1";
    public static final String  mInfoPaneLine2           = "Infozeile 2";
    public static final String  mPropClearLicenses       = "Lizenzen vom Handy löschen";
    public static final String  mPropGpsDeactBack        = "Im Hintergrund GPS Deaktivieren";
    /**
     * The GPS is switched off in the background only when no track is being recorded and no
     * statistics are running. The text warns that getting a position again can take a few seconds.
     */
    public static final String  mPropGpsDeactBackInfo    = "Wenn \"Ein\", wird das GPS ausgeschaltet, wenn du apemap in den Hintegrund schaltest, sofern gerade kein Track aufgezeichnet wird oder keine Statistik läuft. Dadurch wird der Stromverbrauch reduziert, jedoch kann es dazu führen, dass es ein paar Sekunden dauer bis die aktuell Position wieder verfügbar ist, wenn du apemap wieder nach vorne holst.";
    public static final String  mPropNmeaLog             = "Gps Protokollierung";
    /**
     * Logging writes everything the GPS delivers to the file "nmea.log", for analysing GPS faults.
     */
    public static final String  mPropNmeaLogInfo         = "Dient der Fehleranalyse bei GPS Fehlern. Es werden alle Daten das GPS liefert in die Datei \"nmea.log\" geschrieben.";
    public static final String  mPropGpsAutoPosition     = "Auto-Position";
    /**
     * After 16 s without user interaction, the crosshair is turned on and the map follows the
     * current position.
     */
    public static final String  mPropGpsAutoPositionInfo = "Wenn aktiv, wird nach einer 16s ohne Benutzer-Interkation das Fadenkreuz aktiviert und die Karte mit der aktuellen Position mitgeführt.";
    public static final String  mTrackPropMaxErrorDistance    = "max. Fehlerdistanz in Meter 0-50m = Aus";
    /**
     * Values below 50 m turn the alarm off. A setting of 30 disables it, while 80 sounds it once
     * the user is more than 80 m from the open track. The text gives GPS inaccuracy as the reason
     * small values are ignored.
     */
    public static final String  mTrackPropMaxErrorDistanceInfo= "Wenn du dich weiter als diese Distan (in Meter) vom aktuell geöffneten Track entfernst ertönt ein Alarm-Signal. Werte unter 50m werden nicht berücksichtig und schalten den Alarm ganz aus. Zur Erkärung: Zu kleine Werte würden durch die Ungenauigkeit des GPS zu sehr häufigem auslösen des Alarms führen.";
    public static final String  mTrackProp_WaypointDistance      = "Wegpunkt Markier-Distanz (Meter)";
    /**
     * The nearest waypoint within this distance is marked and its title is shown in the info line.
     */
    public static final String  mTrackProp_WaypointDistance_Desc = "Der nächste Wegpunkt der näher als diese eingestellte Entfernung ist wird markiert und sein Titel in der Info-Zeile angezeigt";
    public static final String  mPropUseCompass          = "Kompass verwenden";
    /**
     * The magnetic compass is used only while the user is not moving. A light-green blinking
     * compass arrow shows that it is active.
     */
    public static final String  mPropUseCompassInfo      = "Wenn aktiv wird der magnetische Kompass deines Telefons verwendet, wenn du dich gerade nicht in bewegst. Du erkennst dass der magnetische Kompass verwendet wird wenn der Kompass-Richtungspfeil Hellgrün blinkt.";
    public static final String  mPropAGpsAllowed         = "A-GPS Unterstützung";
    /**
     * A-GPS speeds up finding the position by connecting to the internet when available. The text
     * warns that this may cost money, depending on the mobile contract.
     */
    public static final String  mPropAGpsAllowedInfo     = "Durch A-GPS Unterstüzung wird um die Suche der aktuellen Position zu beschleunigen eine Verbindung inst Internet aufgebaut, sofern verfügbar. Das kann unter Umständen in Abhängigkeit von Ihrem Mobilfunkvertrag Kosten verursachen.";
    public static final String  mPropUsePIM              = "Eigene Kontakte verwenden";
    public static final String  mPropUsePIMInfo          = "Dadurch hast du die Möglichkeit bei der Auswahl der Empfänger für eine NMS aus deiner Kontaktliste zu wählen.";
    public static final String  mPropSyncPIM          = "Eigene Kontakte synchronisieren";
    /**
     * Caches the contacts locally for faster access. The text states that they are stored only on
     * the phone and in encrypted form.
     */
    public static final String  mPropSyncPIMInfo      = "Bei manchen Telefonen ist der Zugriff auf die Kontakte sehr langsam. In diesem Fall ist es sinnvoll, dass apemap deine Kontakte ausliest und auf für den schnelleren Zugriff zwischenspeichert. Die Speicherung erfolgt ausschließlich auf deinem Telefon und in verschlüsselter Form.";
    public static final String  mPropGpsEvent            = "GPS signalisieren";
    public static final String  mPropGpsSource           = "GPS Quelle";
    /**
     * Sets which GPS connection is used. Its choices come from the mPropGpsSourceValues lists.
     */
    public static final String  mPropGpsSourceInfo       = "Gibt an, welche GPS Anbindung verwendet werden soll.";

    /**
     * Remembers the last GPS device that worked. Resetting this property forces a new device
     * search on the next connect.
     */
    public static final String  mGpsReaderInfo       = "Speichert das letzte erfolgreich verwendete GPS Gerät!\nWenn du diese property zurücksetzt muss nach neuen GPS Geräten gesucht werden beim nächsten Verbinden."; 

    /**
     * Shown when no GPS reader was found, or none was selected.
     */
    public static final String mNoGpsFound = "Kein GpsReader gefunden!";
    public static final String mNoGpsSelected = "Kein GpsReader gewählt!";

    /**
     * Two @ slots: first the rejected value, then a detail text placed after the exclamation mark.
     */
    public static final String mPropVal_Integer_Unkown = "Ungültiger Wert \"@\"! @";
    /**
     * The first @ is the value and the second the upper bound. "kleiner" means strictly smaller,
     * so with a bound of 100 the value 99 passes and 100 fails.
     */
    public static final String mPropVal_Integer_TooBig = "Ungültiger Wert \"@\"! muss kleiner al \"@\" sein.";
    /**
     * "größer gleich" means greater than or equal. With a bound of 0, the value 0 passes and -1
     * fails.
     */
    public static final String mPropVal_Integer_TooSmall   = "Ungültiger Wert \"@\"! musss größer gleich \"@\" sein.";
    /**
     * Single-slot version for a choice value that matches no option.
     */
    public static final String mPropVal_Choice_Error       = "Ungültiger Wert \"@\"!";

    /** Error Texte */
    public static final String mError_0001 = "0001 registerComponent(\"@\") failed, already registered!";
    /**
     * Apart from mError_0161, the mError texts begin with the four digits of their own field name,
     * so a message a user reports points back to its field. Some of the texts are German and some
     * English.
     */
    public static final String mError_0002 = "0002 Öffnen der Karte \"@\" fehlgeschlagen!";
    public static final String mError_0003 = "0003 ape@map NavBrowser konnte nicht erzeugt werden!";
    public static final String mError_0004 = "0004 ape@map Start fehlgeschlagen!";
    public static final String mError_0005 = "0005 Save NMS failed!";
    public static final String mError_0006 = "0006 Open MapManagementDialog failed!";
    public static final String mError_0007 = "0007 Open GpsManagementDialog failed!";
    public static final String mError_0008 = "0008 Open TrackManagementDialog failed!";
    public static final String mError_0009 = "0009 Open NmsManagementDialog failed!";
    /**
     * mError_0010 and mError_0099 carry the same "Open PropertiesDialog failed!" text under
     * different codes, so only the code tells them apart.
     */
    public static final String mError_0010 = "0010 Open PropertiesDialog failed!";
    public static final String mError_0011 = "0011 Open AboutDialog failed!";
    /**
     * @ is the directory name shown inside the getDirectory(...) call that the text quotes.
     */
    public static final String mError_0012 = "0012 NavBrowserApplication.getDirectory(\"@\") Unkown directory!";
    /**
     * @ is the timeout value, here for the device search. mError_0016 uses the same pattern for
     * the service search.
     */
    public static final String mError_0013 = "0013 Device search timeout, timeoutvalue: @";
    public static final String mError_0014 = "0014 Failed to get FriendlyName";
    public static final String mError_0015 = "0015 createReader() - no service found!";
    public static final String mError_0016 = "0016 Service search timeout, timeoutvalue: @";
    public static final String mError_0017 = "0017 Verbinden mit GPS fehlgeschlagen!";
    public static final String mError_0018 = "0018 Connect to GPS emulator failed!";
    public static final String mError_0019 = "0019 Trennen vom GPS Gerät fehlgeschlagen!";
    public static final String mError_0020 = "0020 Suche nach GPS Geräten fehlgeschlagen!";
    public static final String mError_0021 = "0021 Konnte Datei nicht öffnen! \"@\"";
    public static final String mError_0022 = "0022 Property \"@\" expects a String as argument!";
    public static final String mError_0023 = "0023 Property \"@\" not found!";
    public static final String mError_0024 = "0024 createReader - No reader found.";
    /**
     * @ carries the detail about which creation properties failed.
     */
    public static final String mError_0025 = "0025 GpsReceiver creation propertie(s) failed! @";
    public static final String mError_0026 = "0026 Schon verbunden!";
    public static final String mError_0027 = "0027 createProtocolHandler() - not implemented";
    public static final String mError_0028 = "0028 Thread was already started!";
    /**
     * @ is the number of connection attempts. The two \n set the advice apart: switch the phone
     * off and on, then start again.
     */
    public static final String mError_0029 = "0029 Verbinden mit dem GPS fehlgeschlagen! Versuche: @\n\nBitte schalten Sie ihr Mobiltelefon aus und wieder ein und starten dann ape@map erneut.";
    /**
     * Two slots: the index passed to addEntry and the allowed maximum.
     */
    public static final String mError_0030 = "0030 CoordinateDialog::addEntry() index out of bounds! @ max: @";
    /**
     * German counterparts of mError_0052 and mError_0053, which say the same thing in English. The
     * @ is the rejected latitude or longitude.
     */
    public static final String mError_0031 = "0031 Ungültige Breite: @";
    public static final String mError_0032 = "0032 Ungültige Länge: @";
    public static final String mError_0033 = "0033 Add point failed!";
    public static final String mError_0034 = "0034 Delete file failed!";
    public static final String mError_0035 = "0035 Creating directory failed!";
    public static final String mError_0036 = "0036 Copy/Cut failed!";
    public static final String mError_0037 = "0037 This operation is currently not supported for directories!";
    public static final String mError_0038 = "0038 Paste failed!";
    public static final String mError_0039 = "0039 Rename failed!";
    public static final String mError_0040 = "0040 \"@\" is not a directory!";
    public static final String mError_0041 = "0041 \"@\" does not exist!";
    public static final String mError_0042 = "0042 Opening directory \"@\" failed!";
    /**
     * The show and hide variants share the hint that GuiMaster.setDisplay(...) must be called
     * before a display is available.
     */
    public static final String mError_0043 = "0043 show - display == null, did you forget to call \"GuiMaster.setDisplay(...)\"?";
    public static final String mError_0044 = "0044 hide - display == null, did you forget to call \"GuiMaster.setDisplay(...)\"?";
    public static final String mError_0045 = "0045 Failed to create PropertyViewerMe!";
    public static final String mError_0046 = "0046 Removing property @ failed!";
    public static final String mError_0047 = "0047 Edit Property \"@\" failed!";
    /**
     * Three slots, in order: property name, attempted value, and the error after the \n.
     */
    public static final String mError_0048 = "0048 Setting property \"@\" to value \"@\" failed!\nError: @";
    public static final String mError_0049 = "0049 File Not found: \"@\"!";
    public static final String mError_0050 = "0050 Directory already exists: \"@\"";
    public static final String mError_0051 = "0051 Rename directory \"@\" failed!\nDirectory not found!";

    public static final String mError_0052 = "0052 Invalid latitude: @";
    public static final String mError_0053 = "0053 Invalid longitude: @";
    public static final String mError_0054 = "0054 Calibration failed (RS Write Error)";
    /**
     * mError_0055, mError_0057 and mError_0072 carry the same "set map Anchor failed!" text, so
     * only the code prefix shows which one was raised.
     */
    public static final String mError_0055 = "0055 set map Anchor failed!";
    public static final String mError_0056 = "0056 InfoPane - Creating properties failed!";
    public static final String mError_0057 = "0057 set map Anchor failed!";

    /**
     * States that the root given to MapAtlas.reload() must be a directory.
     */
    public static final String mError_0058 = "0058 MapAtlas.reload() - Root must be a diretory!";
    public static final String mError_0059 = "0059 setAnchor failed!";
    public static final String mError_0060 = "0060 Set Location falied";
    public static final String mError_0061 = "0061 Map paint failed!";
    public static final String mError_0062 = "0062 reload() - requires a valid mMapPath!";
    public static final String mError_0063 = "0063 Write MapDescriptor to RS failed";
    public static final String mError_0064 = "0064 No valid MapDescriptor id";
    public static final String mError_0065 = "0065 Load MapDescriptor from RS failed";

    public static final String mError_0066 = "0066 Reload failed!";
    /**
     * Ends with " - ", so text appended after it follows the dash. The @ is the file name that
     * could not be parsed.
     */
    public static final String mError_0067 = "0067 Filename \"@\" isn't parseable for tiled image - ";
    public static final String mError_0068 = "0068 No tiled images found";
    public static final String mError_0069 = "0069 Path doesn't exist";
    public static final String mError_0070 = "0070 Tiledimage \"@\" dosen't exist.";

    public static final String mError_0071 = "0071 loadImage failed!";
    public static final String mError_0072 = "0072 set map Anchor failed!";

    public static final String mError_0073 = "0073 NMS Unbekannter MimeType: \"@\"";
    public static final String mError_0074 = "0074 NMS Sender isn't initialized";
    /**
     * @ carries the store detail for loading and for saving NMS data, respectively.
     */
    public static final String mError_0075 = "0075 Lade NMS store @";
    public static final String mError_0076 = "0076 Speicher NMS @";
    public static final String mError_0077 = "0077 Konnte NMS store nicht öffnen";
    public static final String mError_0078 = "0078 Positionieren fehlgeschlagen!";
    public static final String mError_0079 = "0079 NMS Send Error";
    public static final String mError_0080 = "0080 NMS Save Error";

    public static final String mError_0081 = "0081 readGpsInformation() - mReader==null";
    /**
     * @ is the count or detail of the invalid sentences that led to the stop.
     */
    public static final String mError_0082 = "0082 readGpsInformation - too many invalid sentences! @";
    /**
     * @ is the rejected time text, which should be in hhmmss form. For example, 123045 stands for
     * 12:30:45.
     */
    public static final String mError_0083 = "0083 Invalid hhmmss string: \"@\"";
    /**
     * The single quotes around @ frame one rejected character, not a whole string.
     */
    public static final String mError_0084 = "0084 Invalid direction character: '@'";

    public static final String mError_0085 = "0085 Track::checkType(@) Invalid Type!";
    /**
     * Two slots: the requested point number and the maximum allowed.
     */
    public static final String mError_0086 = "0086 getTrackPoint(nr=@) argument out of range, max:  @";
    public static final String mError_0087 = "0087 Track.save() - track name == null!";
    public static final String mError_0088 = "0088 Saving a track, which was loaded with preview is not allowed!";
    public static final String mError_0089 = "0089 Illegal token in start section \"@\"";
    public static final String mError_0090 = "0090 Track.sectiontype2str(@)";

    public static final String mError_0091 = "0091 Autosave failed!";
    public static final String mError_0092 = "0092 Start track failed!";
    public static final String mError_0093 = "0093 Stop track failed!";
    public static final String mError_0094 = "0094 Open track failed!";
    public static final String mError_0095 = "0095 Track is empty!";
    /**
     * mError_0094 and mError_0096 both read "Open track failed!", and mError_0033 and mError_0098
     * both read "Add point failed!". In each pair only the code differs.
     */
    public static final String mError_0096 = "0096 Open track failed!";
    public static final String mError_0097 = "0097 Creating track select dialog failed!";
    public static final String mError_0098 = "0098 Add point failed!";
    public static final String mError_0099 = "0099 Open PropertiesDialog failed!";
    public static final String mError_0100 = "0100 Track - Creating properties failed! ";

    public static final String mError_0101 = "0101 TrackPoint - str==null";
    public static final String mError_0102 = "0102 TrackPoint(\"@\") no part found!";
    /**
     * @ is the point text. It is rejected because it is not a vector with 2 to 4 dimensions.
     */
    public static final String mError_0103 = "0103 Trackpoint - \"@\" not a vector with 2-4 dimensions!";

    public static final String mError_0104 = "0104 Could not create application directory!";
    public static final String mError_0105 = "0105 Could not open filesystem root @";
    public static final String mError_0106 = "0106 Root is not a directory? @";
    /**
     * The "(2)" marks a second spot reporting the same failure as mError_0105, with @ as the root.
     */
    public static final String mError_0107 = "0107 (2)Could not open filesystem root @";
    public static final String mError_0108 = "0108 createDirectory(@) a file with the same name already exists!";

    /**
     * Image cannot be loaded because of too little working memory.
     */
    public static final String mError_0109 = "0109 Bild kann nicht geladen werden (zu wenig Arbeitsspeicher)";
    public static final String mError_0110 = "0110 Image dosen't exist.";
    public static final String mError_0111 = "0111 Inputstream must not be null!";

    public static final String mError_0112 = "0112 load(FileConnection) - fc==null";
    /**
     * Map descriptor messages with @ as the descriptor name. The first asks the user to reload
     * because the file no longer exists.
     */
    public static final String mError_0113 = "0113 Mapdescriptor(\"@\") does not exist anymore, Please reload.";
    public static final String mError_0114 = "0114 Mapdescriptor(\"@\") Could not open InputStream!";
    /**
     * Ends with a space after the name, so appended detail follows as a separate word.
     */
    public static final String mError_0115 = "0115 Mapdescriptor(\"@\") ";
    public static final String mError_0116 = "0116 load(file_name) - file_name==null!"; 

    /**
     * Means the map was created for a different phone.
     */
    public static final String mError_0117 = "0117 Karte wurde für ein anderes Telefon erzeugt!"; 
    public static final String mError_0118 = "0118 ContentKey konnte nicht erzeugt werden!"; 
    public static final String mError_0119 = "0119 ape@map benötigt beim ersten Start eingeschaltenes Bluetooth.\nBitte schalte Bluetooth ein und starte dann erneut."; 
    public static final String mError_0120 = "0120 ??"; 
    public static final String mError_0121 = "0121 This operation is on an existing Track not possible!"; 
    public static final String mError_0122 = "0122 Dein Telefon unterstützt nicht alle erofderlichen Java APIs!\nJSR75,JSR82,JSR120(205), tut uns leid."; 
    public static final String mError_0123 = "0123 Bitte Programmrechte vor dem Start setzen!\n Hinweise dazu findest Du unter www.mapvendor.example/rights.shtml \n\nProgramm beenden?"; 
    /**
     * The two slots joined by "x" give the largest map size allowed in the non-commercial version.
     */
    public static final String mError_0124 = "0124 Karte zu groß!\nNicht kommerzielle Version ist beschränkt auf Karten der Größe @x@."; 
    public static final String mError_0125 = "0125 Deine Lizenz für ape@map ist abgelaufen, bitte hole dir eine neue version von www.mapvendor.example!"; 

    /**
     * Invalid track point, split by the form it was read from: binary or string.
     */
    public static final String mError_0126 = "0126 Ungültiger TrackPunkt! (binary)"; 
    public static final String mError_0127 = "0127 Ungültiger TrackPunkt! (string)"; 

    public static final String mError_0128 = "0128 Öffnen der Karte \"@\" aus Atlas fehlgeschlagen!"; 
    /**
     * Gives the menu path to the NMS setting, with "=>" separating the steps.
     */
    public static final String mError_0129 = "0129 Kein verfügbarer NMS Server!\nBitte unter \"Einstellungen\" => \"Kommunikation\" => \"NMS verwenden\" auf \"ein\" setzen!"; 
    public static final String mError_0130 = "0130 Erzeugen des LicenseManager fehlgeschlagen!"; 

    public static final String mError_0131 = "0131"; 
    /**
     * Two slots: the map name and its number. The question after \n\n offers to request a licence
     * by SMS.
     */
    public static final String mError_0132 = "0132 Du hast noch keine Lizenz für \"@\" (Nr.@)!\n\nUm eine Lizenz zu erhalten musst du eine Lizenz anfordern (via SMS).\nLizenz jetzt anfordern?"; 
    public static final String mError_0133 = "0133 Du hast noch keine Lizenz für \"@\"!\n\nDiese (freie) ape@map Version unterstützt keine  Lizenzen. Bitte besuche doch www.mapvendor.example und erfahre mehr."; 
    /**
     * Tells the user to open the matching map first in order to apply for a licence.
     */
    public static final String mError_0134 = "0134 Du hast noch keine Lizenz. Bitte öffne zuerst die dazugehörige Karte um eine Lizenz zu beantragen!"; 
    public static final String mError_0135 = "0135 Senden der Lizenz Anforderung fehlgeschlagen!"; 
    public static final String mError_0136 = "0136 Keine Lizenz gefunden!"; 
    public static final String mError_0137 = "0137 Lizenzen Freigabe fehlgeschlagen.\nBitte wende dich an support@mapvendor.example"; 
    /**
     * Same failure as mError_0137, with the extra line saying the maximum number was reached.
     */
    public static final String mError_0138 = "0138 Lizenzen Freigabe fehlgeschlagen.\nMax Anzahl erreicht.\nBitte wende dich an support@mapvendor.example"; 
    /**
     * A success message stored among the error texts. It says the licence was released and can now
     * be requested from another phone.
     */
    public static final String mError_0139 = "0139 Lizenz erfolgreich freigegeben.\nSie können die Lizenz nun von einem anderen Telefon anfordern!"; 
    public static final String mError_0140 = "0140 Start Gruppen Kontrolle fehlgeschlagen!"; 
    /**
     * First-start notice asking the user to answer the phone's access prompts with "Ja" or "Ja
     * immer".
     */
    public static final String mError_0141 = "0141 Du startest ape@map nun zum ersten Mal.\nIm Folgenden wirst du von deinem Telefon gefragt, ob du verschieden Zugriffe erlauben willst.\nBitte immer mit \"Ja\" bzw. \"Ja immer\" antworten."; 

    public static final String mError_0142 = "0142 Profil laden fehlgeschlagen!"; 
    public static final String mError_0143 = "0143 Profil speichern fehlgeschlagen!"; 

    /**
     * Messages about sending to Heli: the send failed, only positions from received messages can
     * be sent, or no phone number is available.
     */
    public static final String mError_0144 = "0144 Senden an Heli fehlgeschlagen!"; 
    public static final String mError_0145 = "0145 Nur die Position von eingegangenen Nachrichten kann an den Heli gesandt werden!"; 
    public static final String mError_0146 = "0146 Keine Heli TelefonNr zum Versenden vorhanden!"; 
    public static final String mError_0147 = "0147 Lizenz freigeben fehlgeschlagen!"; 
    public static final String mError_0148 = "0148 Keine Lizenzen vorhanden!"; 
    public static final String mError_0149 = "0149 Track Dokument öffnen fehlgeschlagen!"; 
    public static final String mError_0150 = "0150 Öffnen des Waypoint Dokuments fehlgeschlagen!"; 

    public static final String mError_0151 = "0151 Ungültige UTM Coordinate!"; 

    public static final String mError_0152 = "0152 Kein Wert eingegeben!"; 
    /**
     * DD:MM:SS takes whole seconds only. Input with a decimal separator belongs in the
     * DD:MM:SS.SSS format named in the same sentence.
     */
    public static final String mError_0153 = "0153 \"Im Koordinaten-Format \"DD:MM:SS\" kannst du kein Dezimaltrennzeichen verwenden, bitte verwende das Format \"DD:MM:SS.SSS\""; 
    public static final String mError_0154 = "0154 \"Im Koordinaten-Format \"DD:MM:SS.SSS\" bitte für die Sekunden ein Dezimaltrennzeichen eingegeben."; 
    /**
     * At least five characters for DD:MM:SS. The example 471214 has six, so it passes.
     */
    public static final String mError_0155 = "0155 \"Eine Koordinate im Koordinaten-Format \"DD:MM:SS\" muss mindestens 5 Zeichen lang sein. z.B.: 471214"; 
    public static final String mError_0156 = "0156 \"Im Koordinaten-Format \"DD:MM.MMMMM\" bitte für die Sekunden ein Dezimaltrennzeichen eingegeben. z.B.: 4712.14"; 
    /**
     * At least five characters for DD:MM.MMMMM. The example 4712.14 has seven, counting the point.
     */
    public static final String mError_0157 = "0157 \"Eine Koordinate im Koordinaten-Format \"DD:MM.MMMMM\" muss mindestens 5 Zeichen lang sein. z.B.: 4712.14"; 
    /**
     * At least seven characters for DD:MM:SS.SSSS. The example 471214.0 has eight, one more than
     * the minimum.
     */
    public static final String mError_0158 = "0158 \"Eine Koordinate im Koordinaten-Format \"DD:MM:SS.SSSS\" muss mindestens 7 Zeichen lang sein. z.B.: 471214.0"; 
    /**
     * Online and local tour search failures. The local one suggests the memory card may be
     * unavailable while the phone is connected to a PC.
     */
    public static final String mError_0159 = "0159 Online Suche nach Touren fehlgeschlagen. Bitte prüfe deine Netzverwbindung(z.B. kein APN aktiv?)."; 
    public static final String mError_0160 = "0160 Lokale Suche nach Touren fehlgeschlagen. Eventuell ist deine Speicherkarte nicht verfügbar. (Handy darf nicht mit PC verbunden sein)"; 
    public static final String mError_0161 = "Herunterladen der Daten abgebrochen."; 
    /**
     * Names two possible causes for a failed download: the network connection, or too little space
     * on the memory card.
     */
    public static final String mError_0162 = "0162 Entweder ein Fehler mit deiner Netzwerkverbindung, oder nicht genügend Speicherplatz auf der Speicherkarte verfügbar."; 
    public static final String mError_0163 = "0163 Keine Passende Karte gefunden. Du arbeitest mit einer Vorabversion des Tourenservice. In dieser sind nur Karten von Österreich und der Bodenseeregion integriert.\nAb 09/2010 wird die finale Version verfügbar sein."; 
    public static final String mError_0164 = "0164 Fehler beim Lizenz beziehen!"; 
    /**
     * Ends with an open escaped quote, so the text appended after it supplies the quoted command
     * name.
     */
    public static final String mError_0165 = "0165 Beim Ausführen von  \""; 
    /**
     * Asks the user to check the NMS setting and the program permissions.
     */
    public static final String mError_0166 = "0166 Bitte stelle sicher, dass \"Einstellungen=>Kommunikation=>NMS verwenden\" auf  \"ein\" gesetzt ist, und dass die Programmrechte korrekt gesetzt sind."; 

    public static final String mError_0167 = "0167 Fehlerhafte Eingabe!"; 
    /**
     * @ is the name of the field for which a value must be chosen.
     */
    public static final String mError_0168 = "0168 Bitte wähle für \"@\" einen Wert aus!"; 


}
