/*
 * Public id, title and terms for one site, filled by Jackson in SitesTask.
 */
package co.ixnorio.model;

public class Site
{
    public String id;
    public String title;
    public String terms;

    /**
     * Because it is static, one array is shared by the whole class.
     */
    public static Site[] all;
}
