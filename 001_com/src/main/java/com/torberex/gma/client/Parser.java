/*
 * Parses a text command stream into calls on a Handler that looks up, creates, updates and removes
 * AbstractNode objects. parse reads the string one character at a time and keeps a stack of
 * states, whose top decides what the character means; opening braces push block states and closing
 * braces pop them. Tokens build up in mToken, and mCurrentNode holds the node that appends and
 * attribute updates target, moving down in newNode and back up in endNode. An om command returns
 * FINISHED at the line feed after its closing brace, bad syntax returns ERROR with text kept for
 * getError, and input that runs out first returns PENDING.
 */
package com.torberex.gma.client;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.core.android.Log;

import java.util.LinkedList;

public class Parser
{

  /**
   * Words recognised by getTokenKeyword; OM and META open a command, the other three name an
   * operation inside an om block, and any other word maps to UNKNOWN.
   */
  private enum Keyword
  {
    OM,
    APPEND_NODE,
    UPDATE_NODE,
    REMOVE_NODE,
    META,
    UNKNOWN
  }

  /**
   * States kept on parse's stack, each saying what the next character should be; a state that
   * opens a block pushes the states expected inside it, and a state that finishes a token replaces
   * itself with the next one.
   */
  private enum State
  {
    SKIP_WHITE_SPACES,
    ENTER_BLOCK,
    LEAVE_BLOCK,
    APPEND_NODE_ID,
    REMOVE_NODE_ID,
    UPDATE_NODE_ID,
    COMMAND_NAME,
    COMMAND_ID,
    END_OF_COMMAND,
    OPERATION_NAME,
    NODE_NAME,
    NODE_ID,
    ATTRIBUTE_NAME,
    ATTRIBUTE_VALUE,
    ATTRIBUTE_VALUE_DATA,
    SPECIAL_CHAR,
    COMMAND_META,
    OPERATION_LIST,
    ATTRIBUTE_LIST,
    NODE_LIST
  }

  public enum ParseResult
  {
    ERROR,
    FINISHED,
    PENDING
  }

  /**
   * Characters of the token being read; every state that finishes a token swaps in a fresh
   * builder, and as a field it keeps a partial token across parse calls.
   */
  private StringBuilder    mToken                = new StringBuilder(Parser.TOKEN_BUFFER_LENGTH);
  /**
   * Set only when parse returns ERROR and never cleared, so after a successful call it still holds
   * the earlier message.
   */
  private String           mError                = "";

  /**
   * Name read by ATTRIBUTE_NAME, turned into an AttributeType only when its quoted value closes.
   */
  private String           mCurrentAttributeName = "";
  /**
   * Node type name read by NODE_NAME or COMMAND_META and used by the next newNode.
   */
  private String           mCurrentNodeName      = "";
  /**
   * Node that new children are added under and attributes are set on; set from an id by
   * setCurrentNode, moved by newNode and endNode, and reset to null on FINISHED and on every
   * ERROR.
   */
  private AbstractNode     mCurrentNode          = null;

  private static final int TOKEN_BUFFER_LENGTH   = 256;
  private Handler          mNodeHandler          = null;

  /**
   * Callbacks that turn parsed operations into changes on the node model; the parser only holds
   * the nodes that getNode and addNode return.
   */
  public interface Handler
  {
    AbstractNode getNode(final int id);

    AbstractNode addNode(final AbstractNode parent, final AbstractNode.NodeType nodeType, final int id);

    void setNodeAttribute(final AbstractNode node, final AbstractNode.AttributeType attribute, final String value);

    void removeNode(final AbstractNode aNode);
  }

  public Parser(final Handler handler)
  {
    Log.v("public Parser(handler='", handler, "')");

    mNodeHandler = handler;
  }

  /**
   * Example: "om 1 {{un 5 {{text "hi"}}}}" followed by a line feed looks up node 5, passes the
   * text attribute with value hi to the handler and returns FINISHED; anything after that line
   * feed is not read. The stack is local, so every call starts at COMMAND_NAME, while mToken and
   * mCurrentNode carry over between calls.
   */
  public ParseResult parse(final String content)
  {
    Log.v("public ParseResult parse(content='", content, "')");

    // Setting this to false makes the loop read the same character again under the new top state,
    // which is how the character that ends one token is then handled as the next item.
    boolean increment = true;
    final LinkedList<State> parsingStateQueue = new LinkedList<>();

    // COMMAND_NAME stays at the bottom of the stack; the states of a command are pushed above it.
    parsingStateQueue.add(State.COMMAND_NAME);

    // The index only advances when the current character has been consumed
    for (int i = 0; content.length() != i;)
    {
      increment = true;
      final char c = content.charAt(i);
      // Outside a token, spaces, backslashes, CR and LF are skipped without reaching any state,
      // except while reading quoted data, an escape or the tail of a command. Tabs are not in this
      // list, so they reach the state handlers.
      if ((mToken.length() != 0) || (!(c == ' ') && !(c == '\\') && !(c == '\n') && !(c == '\r')) || (parsingStateQueue.getLast() == State.END_OF_COMMAND) || (parsingStateQueue.getLast() == State.ATTRIBUTE_VALUE_DATA)  || (parsingStateQueue.getLast() == State.SPECIAL_CHAR))
      {
        switch (parsingStateQueue.getLast())
        {
          case COMMAND_NAME:
            if (Character.isLetterOrDigit(c))
            {
              mToken.append(c);
            }
            else
            {
              // om and meta push their next state above COMMAND_NAME; any other word is dropped
              // and reading continues in COMMAND_NAME.
              switch (getTokenKeyword())
              {
              case OM:
                parsingStateQueue.addLast(State.COMMAND_ID);
                break;
              case META:
                parsingStateQueue.addLast(State.COMMAND_META);
                break;
              default:
                break;
              }

              // A non-empty token means this character ended it, so it is read again under the
              // pushed state; with an empty token the character, such as a stray brace, is
              // consumed here.
              increment = mToken.length() == 0;
              mToken = new StringBuilder(Parser.TOKEN_BUFFER_LENGTH);
            }
            break;

          case COMMAND_ID:

            // The command id is read only to be discarded; the om body must then open with '{'
            // through ENTER_BLOCK and holds one braced operation after another in OPERATION_LIST.
            if (Character.isLetterOrDigit(c))
            {
              mToken.append(c);
            }
            else
            {
              mToken = new StringBuilder(Parser.TOKEN_BUFFER_LENGTH);
              parsingStateQueue.set(parsingStateQueue.size() - 1, State.OPERATION_LIST);
              parsingStateQueue.addLast(State.ENTER_BLOCK);

              increment = false;
            }

            break;

          case END_OF_COMMAND:
            // After the om block closes, every character up to the next LF is ignored, including
            // spaces and backslashes that are skipped elsewhere.
            if (c == '\n')
            {
              parsingStateQueue.removeLast();
              mCurrentNode = null;
              return ParseResult.FINISHED;
            }
            break;

          case OPERATION_LIST:
            // '{' starts one operation; '}' ends the list and leaves only the wait for LF.
            if (c == '{')
            {
              parsingStateQueue.addLast(State.OPERATION_NAME);
            }
            else if (c == '}')
            {
              parsingStateQueue.set(parsingStateQueue.size() - 1, State.END_OF_COMMAND);
            }
            else
            {
              mError = "Parsing error in OPERATION_LIST: expecting char '{' or '}' at " + i;
              mCurrentNode = null;
              return ParseResult.ERROR;
            }

            break;

          case OPERATION_NAME:
            if (Character.isLetterOrDigit(c))
            {
              mToken.append(c);
            }
            else
            {

              // This LEAVE_BLOCK closes the operation's brace once its id state is done; an
              // UNKNOWN operation pushes nothing, so the next character must be that '}'.
              parsingStateQueue.set(parsingStateQueue.size() - 1, State.LEAVE_BLOCK);

              switch (getTokenKeyword())
              {
              case APPEND_NODE:
                parsingStateQueue.addLast(State.APPEND_NODE_ID);
                break;
              case REMOVE_NODE:
                parsingStateQueue.addLast(State.REMOVE_NODE_ID);
                break;
              case UPDATE_NODE:
                parsingStateQueue.addLast(State.UPDATE_NODE_ID);
                break;
              case OM:
              case META:
              case UNKNOWN:
              default:
                break;
              }

              mToken = new StringBuilder(Parser.TOKEN_BUFFER_LENGTH);
              increment = false;
            }
            break;

          case APPEND_NODE_ID:
          {
            // APPEND_NODE_ID
            if (Character.isLetterOrDigit(c))
            {
              mToken.append(c);
            }
            else
            {
              // The id before the node name is the parent; the new node is created under it in
              // newNode. An empty token or one holding letters is an error.
              try
              {
                setCurrentNode(Integer.parseInt(mToken.toString()));
              }
              catch (final NumberFormatException e)
              {
                mError = "Parsing error in APPEND_NODE_ID: expecting a node id at " + i;
                mToken = new StringBuilder(Parser.TOKEN_BUFFER_LENGTH);
                mCurrentNode = null;
                return ParseResult.ERROR;
              }
              mToken = new StringBuilder(Parser.TOKEN_BUFFER_LENGTH);
              // For "{an 3 x 7 {} {}}" node 3 becomes current here, x is then read as the node
              // name and 7 as the new node's id.
              parsingStateQueue.set(parsingStateQueue.size() - 1, State.NODE_NAME);
              increment = false;
            }

            break;
          }
          case REMOVE_NODE_ID:
          {
            // REMOVE_NODE_ID
            if (Character.isLetterOrDigit(c))
            {
              mToken.append(c);
            }
            else
            {
              // The id is resolved through getNode and the result passed straight to removeNode;
              // popping exposes the operation's LEAVE_BLOCK, so its '}' must follow.
              mNodeHandler.removeNode(mNodeHandler.getNode(Integer.parseInt(mToken.toString())));
              mToken = new StringBuilder(Parser.TOKEN_BUFFER_LENGTH);
              parsingStateQueue.removeLast();
              increment = false;
            }

            break;
          }
          case UPDATE_NODE_ID:
          {
            // UPDATE_NODE_ID
            if (Character.isLetterOrDigit(c))
            {
              mToken.append(c);
            }
            else
            {
              // The updated node becomes current for setCurrentAttributeValue; its attribute list
              // needs its own pair of braces, with each attribute in a further pair.
              setCurrentNode(Integer.parseInt(mToken.toString()));
              mToken = new StringBuilder(Parser.TOKEN_BUFFER_LENGTH);

              parsingStateQueue.set(parsingStateQueue.size() - 1, State.ATTRIBUTE_LIST);
              parsingStateQueue.addLast(State.ENTER_BLOCK);
              increment = false;
            }

            break;
          }

          case NODE_NAME:
            // NODE_NAME
            if (Character.isLetterOrDigit(c) || (c == '_'))
            {
              mToken.append(c);
            }
            else
            {
              setCurrentNodeName(mToken.toString());
              mToken = new StringBuilder(Parser.TOKEN_BUFFER_LENGTH);
              parsingStateQueue.set(parsingStateQueue.size() - 1, State.NODE_ID);
              increment = false;
            }

            break;

          case NODE_ID:
            // NODE_ID
            if (Character.isLetterOrDigit(c))
            {
              mToken.append(c);
            }
            else
            {
              // The new node is created as a child of mCurrentNode and becomes current. The stack
              // then expects '{', an attribute list, '{' and a child list; they are pushed in
              // reverse so the first ENTER_BLOCK is on top.
              newNode(mToken.toString());
              mToken = new StringBuilder(Parser.TOKEN_BUFFER_LENGTH);
              parsingStateQueue.set(parsingStateQueue.size() - 1, State.NODE_LIST);
              parsingStateQueue.addLast(State.ENTER_BLOCK);
              parsingStateQueue.addLast(State.ATTRIBUTE_LIST);
              parsingStateQueue.addLast(State.ENTER_BLOCK);
              increment = false;
            }
            break;

          case NODE_LIST:
            // Each '{' starts a child, read as name, id, attributes and children and closed by the
            // pushed LEAVE_BLOCK; '}' ends the list and returns to the parent through endNode,
            // balancing the newNode that created this node.
            if (c == '{')
            {
              parsingStateQueue.addLast(State.LEAVE_BLOCK);
              parsingStateQueue.addLast(State.NODE_NAME);
            }
            else if (c == '}')
            {
              endNode();
              parsingStateQueue.removeLast();
            }
            else
            {
              mError = "Parsing error in NODE_LIST: expecting char '{' or '}' at " + i;
              mCurrentNode = null;
              return ParseResult.ERROR;
            }
            break;

          case ATTRIBUTE_LIST:
            // '{' starts one name and value pair; '}' pops the list, so the state beneath takes
            // the next character.
            if (c == '{')
            {
              parsingStateQueue.set(parsingStateQueue.size() - 1, State.ATTRIBUTE_NAME);
            }
            else if (c == '}')
            {
              parsingStateQueue.removeLast();
            }
            else
            {
              mError = "Parsing error in ATTRIBUTE_NAME: expecting char '{' or '}' at " + i;
              mCurrentNode = null;
              return ParseResult.ERROR;
            }
            break;

          case ATTRIBUTE_NAME:
            if (Character.isLetterOrDigit(c))
            {
              mToken.append(c);
            }
            else
            {
              // The name is stored and ATTRIBUTE_VALUE then takes the same delimiter, so only
              // skipped whitespace may come before the opening quote.
              setCurrentAttributeName(mToken.toString());
              mToken = new StringBuilder(Parser.TOKEN_BUFFER_LENGTH);
              parsingStateQueue.set(parsingStateQueue.size() - 1, State.ATTRIBUTE_VALUE);
              increment = false;
            }

            break;

          case ATTRIBUTE_VALUE:
            // ATTRIBUTE_VALUE
            if (c == '"')
            {
              parsingStateQueue.set(parsingStateQueue.size() - 1, State.ATTRIBUTE_VALUE_DATA);
            }
            else
            {
              mError = "Parsing error in ATTRIBUTE_VALUE: expecting char '\"' at " + i;
              mCurrentNode = null;
              return ParseResult.ERROR;
            }
            break;

          case ATTRIBUTE_VALUE_DATA:
            // Quoted data keeps every character, spaces and line breaks included; a backslash
            // hands the next character to SPECIAL_CHAR, and the closing quote passes the collected
            // text to setCurrentAttributeValue and then expects the pair's '}'.
            if (c == '\\')
            {
              parsingStateQueue.addLast(State.SPECIAL_CHAR);
            }
            else
            {
              if (c == '"')
              {
                setCurrentAttributeValue(mToken.toString());
                mToken = new StringBuilder(Parser.TOKEN_BUFFER_LENGTH);
                parsingStateQueue.set(parsingStateQueue.size() - 1, State.ATTRIBUTE_LIST);
                parsingStateQueue.addLast(State.LEAVE_BLOCK);
              }
              else
              {
                mToken.append(c);
              }
            }
            break;

          case SPECIAL_CHAR:
            // Only n, r, t, f, quote and backslash may follow a backslash; the two characters
            // backslash and n add one LF to the value, and any other character returns ERROR.
            if (c == 'n')
            {
              mToken.append('\n');
            }
            else if (c == 'r')
            {
              mToken.append('\r');
            }
            else if (c == 't')
            {
              mToken.append('\t');
            }
            else if (c == 'f')
            {
              mToken.append('\f');
            }
            else if (c == '"')
            {
              mToken.append('"');
            }
            else if (c == '\\')
            {
              mToken.append('\\');
            }
            else
            {
              mError = "Parsing error in SPECIAL_CHAR: expecting a special char in " + i;
              mCurrentNode = null;
              return ParseResult.ERROR;
            }

            parsingStateQueue.removeLast();
            break;

          case COMMAND_META:
            // The word after meta is taken as a node name and goes straight to NODE_ID, so addNode
            // gets whatever mCurrentNode holds, null at the start or after FINISHED. The ending
            // character is consumed here, unlike the other name states, and once the node list
            // closes COMMAND_NAME is on top again instead of END_OF_COMMAND.
            if (Character.isLetterOrDigit(c))
            {
              mToken.append(c);
            }
            else
            {
              setCurrentNodeName(mToken.toString());
              mToken = new StringBuilder(Parser.TOKEN_BUFFER_LENGTH);
              parsingStateQueue.set(parsingStateQueue.size() - 1, State.NODE_ID);
            }
            break;

          case SKIP_WHITE_SPACES:
            // SKIP WHITE SPACES TO GET TO RELEVANT DATA
            if (c != ' ' && c != '\\' && c != '\n')
            {
              // found something that's not a whitespace
              parsingStateQueue.removeLast();
            }

            break;

          case ENTER_BLOCK:
            // Block states expect one character each: the brace is consumed and the state popped,
            // so the state beneath continues with the next character.
            if (c == '{')
            {
              parsingStateQueue.removeLast();
            }
            else
            {
              mError = "Parsing error in ENTER_BLOCK: expecting char '{' at " + i;
              mCurrentNode = null;
              return ParseResult.ERROR;
            }
            break;

          case LEAVE_BLOCK:
            if (c == '}')
            {
              parsingStateQueue.removeLast();
            }
            else
            {
              mError = "Parsing error in LEAVE_BLOCK: expecting char '}' at " + i;
              mCurrentNode = null;
              return ParseResult.ERROR;
            }
            break;

          default:
            break;
        }
      }

      if (increment)
      {
        i++;
      }
    }

    // Input ran out before the command's ending LF; the stack is dropped and the next call starts
    // from COMMAND_NAME.
    return ParseResult.PENDING;
  }

  /**
   * Compares the whole token, case-sensitive, so each operation has a two-letter and a full form;
   * "an" and "appendNode" both give APPEND_NODE.
   */
  private Keyword getTokenKeyword()
  {

    final String str = mToken.toString();

    if (str.equals("om"))
    {
      return Keyword.OM;
    }
    else if (str.equals("an") || str.equals("appendNode"))
    {
      return Keyword.APPEND_NODE;
    }
    else if (str.equals("un") || str.equals("updateNode"))
    {
      return Keyword.UPDATE_NODE;
    }
    else if (str.equals("rn") || str.equals("removeNode"))
    {
      return Keyword.REMOVE_NODE;
    }
    else if (str.equals("meta"))
    {
      return Keyword.META;
    }

    return Keyword.UNKNOWN;
  }

  private void setCurrentNode(final int idRef)
  {
    Log.v("private void setCurrentNode(idRef='", idRef, "')");

    mCurrentNode = mNodeHandler.getNode(idRef);
  }

  private void setCurrentNodeName(final String name)
  {
    Log.v("private void setCurrentNodeName(name='", name, "')");

    mCurrentNodeName = name;
  }

  /**
   * An empty id token passes -1000000 to addNode in place of a parsed id. A node name that
   * NodeType.fromDvmName does not know is still added, as UNKNOWN, after an error is logged.
   */
  private void newNode(final String str)
  {
    int parsedId = -1000000;

    if (!str.isEmpty())
    {
      parsedId = Integer.parseInt(str);
    }
    final AbstractNode.NodeType type = AbstractNode.NodeType.fromDvmName(mCurrentNodeName);
    final AbstractNode child = mNodeHandler.addNode(mCurrentNode, type, parsedId);

    if (type == AbstractNode.NodeType.UNKNOWN)
    {
      Log.e("[CLIENT] The node '" + mCurrentNodeName + "' is unknown");
    }

    mCurrentNode = child;
  }

  /**
   * Moves back to the parent of the current node; it depends on a matching newNode having made a
   * node current.
   */
  private void endNode()
  {
    Log.v("private void endNode()");

    mCurrentNode = mCurrentNode.getParent();
  }

  public void setCurrentAttributeName(final String name)
  {
    Log.v("public void setCurrentAttributeName(name='", name, "')");

    this.mCurrentAttributeName = name;
  }

  /**
   * An unknown attribute name is only warned about; the value still goes to the handler with
   * AttributeType.UNKNOWN, on mCurrentNode.
   */
  private void setCurrentAttributeValue(final String value)
  {
    Log.v("private void setCurrentAttributeValue(value='", value, "')");

    final AbstractNode.AttributeType name = AbstractNode.AttributeType.fromDvmName(mCurrentAttributeName);

    if (name == AbstractNode.AttributeType.UNKNOWN)
    {
      Log.w("The attribute '" + mCurrentAttributeName + "' is unknown");
    }

    mNodeHandler.setNodeAttribute(mCurrentNode, name, value);

  }

  /**
   * Message from the latest ERROR result, holding the character index within that call's content.
   */
  public String getError()
  {
    return mError;
  }

}
