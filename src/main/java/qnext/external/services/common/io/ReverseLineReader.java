package qnext.external.services.common.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads individual lines of a file, starting from the end and going progressively backward.
 * Algorithm counts from end of file
 */
public class ReverseLineReader
    extends RandomAccessFile
{
    //==== Constructors ======================================================
    /**
     * Constructor class
     * @param file file to read
     * @param mode access mode passed to the super class
     * @throws FileNotFoundException ex
     */
    public ReverseLineReader(File file, String mode)
    throws FileNotFoundException
    {
      super(file, mode);
    }

    private boolean atStart = false;

    //==== Public methods ====================================================
    @Override
    public void seek(long pos)
    throws IOException
    {
      atStart = false;
      super.seek(pos);
    }

    /**
     * This method returns a new line of the file with each successive call.
     * Returns null if the beginning of the file has been reached.
     *
     * @throws IOException ex
     * @return return next line in backward direction
     */
    public final String readLineBackward()
    throws IOException
    {
      // Characters are collected last-to-first and reversed at the end, so the line comes out in
      // file order.
      StringBuffer sb = new StringBuffer();
      int c = -1;
      boolean eol = false;
      // Set once byte 0 has been read: nothing earlier is left.
      if (true == atStart)
          return null;
      // The caller must first seek to the end of the file or just past a line break; reading
      // starts at the byte under the pointer and walks backward.
      while (false == eol)
      {
          c = this.read();
          switch (c)
          {
              /* \n should be preceded by \r.
               * A final \n, with no \r, is not an error. */
              case '\n':
                  eol=true;
                  // A CR before this LF is consumed as part of the same break, so CRLF yields one
                  // line, not an extra empty one.
                  long fp=this.getFilePointer();
                  if (fp >= 2)
                      this.seek(fp - 2);
                  c = this.read();
                  // No CR before the LF, so restore the pointer and leave the previous byte for
                  // the next line.
                  if (c != '\r')
                      this.seek(fp);
                  break;
              case '\r':
                  eol = true;
                  break;
              case -1:
                  eol = true;
                  break;
              default:
                  sb.append((char)c);
          }
          // Stop at the start of the file rather than seeking to a negative offset.
          if (this.getFilePointer() < 2)
          {
              eol = true;
              atStart = true;
          }
          else
              this.seek(this.getFilePointer() - 2);
      }
      // An empty result is only reported as null when the read hit end of file; an empty line
      // between two breaks returns "".
      if ((c == -1) && (sb.length() == 0))
      {
          return null;
      }
      // Bytes are cast straight to char, so multi-byte encodings come out as separate characters.
      sb.reverse();
      return sb.toString();
    }
}
