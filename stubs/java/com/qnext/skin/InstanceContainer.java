/* Stand-in for the host application's skin API (the host is not part of this project). */
package com.qnext.skin;


public class InstanceContainer extends javax.swing.JPanel implements InstanceQuery
{

}
