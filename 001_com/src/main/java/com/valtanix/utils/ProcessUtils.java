package com.valtanix.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.TeeInputStream;
import org.apache.commons.io.output.NullOutputStream;

public class ProcessUtils {

  private ProcessUtils(){
    // utility class
  }
  
  
  /**
   * Runs the command and returns its stdout as lines, only after the process has exited. When
   * command_screen is given, the command line and its stdout are echoed there.
   */
  public static List<String> spawnProcessForCommand(List<String> commandAndArguments, PrintStream command_screen, PrintStream errOut) throws IOException, InterruptedException {
    if(command_screen != null) {
      for(String arg : commandAndArguments) {
        command_screen.print(arg + " ");
      }
      command_screen.println();
    }
    
    ProcessBuilder pb = new ProcessBuilder(commandAndArguments);
    
    List<String> result = new ArrayList<String>();
    
    final Process nntp_process = pb.start();
    
    // stderr is copied on its own thread while stdout is read here, so neither pipe can fill up
    // and stall the process; without errOut it is read and dropped.
    final OutputStream errTarget = errOut != null ? errOut : new NullOutputStream();
    Thread errCopy = new Thread("stderr of " + commandAndArguments.get(0)) {
      public void run() {
        try {
          IOUtils.copy(nntp_process.getErrorStream(), errTarget);
        } catch (IOException e) {
          // a failed copy loses only the error text, not the result
        }
      }
    };
    errCopy.start();
    
    InputStream str;
    if(command_screen != null) {
      // The tee writes each stdout byte to command_screen as it is read.
      str = new TeeInputStream(nntp_process.getInputStream(), command_screen);
    } else {
      str = nntp_process.getInputStream();
    }
    List<String> read = IOUtils.readLines(new BufferedReader(new InputStreamReader(str)));
    result.addAll(read);
    
    nntp_process.waitFor();
    errCopy.join();
    
    if(command_screen != null) {
      // The two-argument tee does not close its branch, so command_screen stays open.
      str.close();
    }
    
    return result;

  }
}
