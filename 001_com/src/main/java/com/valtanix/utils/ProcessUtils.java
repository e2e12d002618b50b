package com.valtanix.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.TeeInputStream;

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
    
    Process nntp_process = pb.start();
    
    if(errOut != null) {
      // All of stderr is copied before stdout is read, so this blocks until the process closes
      // stderr.
      IOUtils.copy(nntp_process.getErrorStream(), errOut);
    }
    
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
    
    if(command_screen != null) {
      // The two-argument tee does not close its branch, so command_screen stays open.
      str.close();
    }
    
    return result;

  }
}
