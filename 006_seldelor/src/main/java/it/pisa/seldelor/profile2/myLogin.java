/*
 * Serializable holder for a user name, password and description, all starting as empty strings.
 * put stores all three only if checkUserName and checkPassword accept them; as written here both
 * accept any value, so put returns true, and the two-argument form stores an empty description.
 */
package it.pisa.seldelor.profile2;

import java.io.Serializable;

public class myLogin implements Serializable{
  private String userName="";
  private String password="";
  private String descriz="";

  public myLogin(){
  }
  public boolean put(String User,String Pass,String desc){
    if (checkUserName(User) && checkPassword(Pass)){
      userName=User;
      password=Pass;
      descriz=desc;
      return true;
    }else{
      return false;
    }
  }
  public boolean put(String User,String Pass){
    return put(User,Pass,"");
  }
  public boolean checkUserName(String User){
    return true;
  }
  public boolean checkPassword(String Pass){
    return true;
  }
  public String getUser(){
    return userName;
  }
  public String getPassword(){
    return password;
  }
  public String getDescrizione(){
    return descriz;
  }
}
