package qnext.external.services.qnextmypc.wwwroot.applet;

/**
 * Supplies the transport choice used when the session connection is created.
 */
public interface ConnectionOptions 
{
    
    /**
     *  Decide wether to connect to console by plain text or secure connection
     */
    public boolean useSSl();
    

}
