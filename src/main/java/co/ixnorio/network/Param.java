package co.ixnorio.network;

/**
 * One named request field; a null value is left out of the form.
 */
public class Param
{
    public String name;
    /**
     * May be null; such a field is then left out of the form.
     */
    public String value;

    public Param(String name, String value)
    {
        this.name = name;
        this.value = value;
    }
}
