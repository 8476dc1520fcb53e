/*
 * Translates fixed English interface strings into the active language. init indexes each row of
 * strings by its English text, setLanguage picks a column, and translate returns that column or
 * the key itself when no row matches. init must run before the first translate call, and it resets
 * the language to English.
 */
import java.util.Hashtable;

public final class Strings {
    private static Hashtable translations;
    private static int language;
    /**
     * Each row is English in column 0 and Italian in column 1; column 0 is the lookup key, so a
     * duplicated key would leave only the later row.
     */
    public static String strings[][] = {
        {"Options","Opzioni"},
        {"Register", "Registrati"},
        {"Exit", "Uscita"},
        {"Add Entry", "Aggiungi Entrata"},
        {"Modify", "Modifica"},
        {"Delete", "Elimina"},
        {"Modify/Delete", "Modifica/Elimina"},
        {"Archive", "Archivia"},
        {"Web Archive","Archivia su web"},
        {"Text A Friend", "Invitare amico"},
        {"Send Text Msg", "Invia msg di testo"},
        {"Search Archive","Cerca Archivio"},
        {"Search", "Cerca Archivio"},
        {"Search:(3 or more letter words)","Cerca Archivio(Minimo 3 lettere)"},
        {"Save","Salva"},
        {"Moods","Moods"},
        {"Insert Emoticon", "Inserisci Emoticon"},
        {"Cancel","Annulla"},
        {"Username","Nome Utente"},
        {"Email","Email"},
        {"Password","Password"},
        {"Password(repeat)","Password(ripeti)"},
        {"Allow Others To Read?","Permetti ad altri di leggere?"},
        {"No","No"},{"Yes","Si"},
        {"Language:", "Lingua"},
    {"PhoneNum:(Example: 0163809999 or Select from Phonebook)", "Numero Di Telefono:"},
    {"Submit","Invia"},
    {"Posting","Pubblica Messaggio"},
    {"Archiving", "Archiviato"},
    {"Send", "Invia"},
    {"Preview", "Anteprima"},
    {"Return", "Ritorna"},
    {"Back", "Ritorna"},
    {"Phone Number", "Numero di telefono"},
    {"3 or more letter words", "Minimo 3 lettere"},
    {"Archive To Web","Archivia su Web"},
    {"Archive Completed", "Archiviazione completata"},
    {"Entries has been deleted from phone. Use 'Web Archive' to access entries.",
    "Le entrate sono state cancellate dal telefono. Usa 'Archivio Web' per accedere alle entrate."},
    {"Page:", "Pagina:"},
    };


  public static void init(){
        // 20 is only the starting capacity; the table grows to hold every row.
        translations=new Hashtable(20);
        language=0;
        for(int i=0;i<strings.length;i++){
            translations.put(strings[i][0], strings[i]);
            System.out.println("Commands:"+strings[i][0]);
        }
    }

  public static void setLanguage(int lang){
        // Used directly as a column index, so only 0 and 1 fit the two-column rows; any other
        // value makes translate throw for known keys.
        language=lang;
    }


    // Falls back to the key itself when no translation row exists
    public static String translate(String key){
        String arr[];
        if ((arr=(String[])translations.get(key)) != null){
            // With language 1, translate("Back") returns "Ritorna".
            return arr[language];
        }
        return key;
    }


}
