/*
 * Reads one query from a character stream and turns it into a SPARQL SELECT string, printing its
 * working tables along the way. SIMQuery reads the tokens in a fixed order: a base IRI header,
 * zero or more join blocks, a select list, optional filter, group-by and order-by expressions, and
 * a closing token. As it reads, it fills TreeMaps keyed by select-item number, join-side number or
 * path-group number. It then renames every alias to a v_N variable and builds the SELECT list and
 * the WHERE triples from those maps. All parser state is static, so only one instance may be built
 * per run, and ReInit resets that state for another stream.
 */
package sim.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements SIMParserConstants for the token kind names used below, such as IRI, IDENTIFIER and
 * EXPRESSION.
 */
public class SIMParser implements SIMParserConstants {
  /**
   * Parses one query from standard input. Any command-line argument prints the usage line and
   * exits with status 1. SIMQuery prints the SPARQL text itself.
   */
  public static void main(String args [])
  throws ParseException
  {
    if (args == null || args.length != 0) {
      System.err.println("Usage: SIMParser");
      System.exit(1);
    }
    // Builds the single static parser over System.in; building a second one in the same run would
    // throw Error.
    SIMParser parser = new SIMParser(System.in);

    String sparql = parser.SIMQuery();
  }

  /**
   * Orders strings by descending length, and equal lengths compare as 0. Because Collections.sort
   * is stable, strings of equal length keep the order they came in, which here is ascending item
   * number.
   */
  static Comparator<String> longestFirst = new Comparator<String>() {
    public int compare(String a, String b) {
      if(a.length() > b.length())
        return -1;

      if(b.length() > a.length())
        return 1;

      return 0;
    }
  };

  /**
   * Consumes a whole query and returns the SPARQL text. Select items are numbered from 1 by
   * autoNumber, and every branch puts into selectNames, reNames, variableNames and asNames under
   * the same number, so these four maps share one key set. Join sides are numbered by jAutoNumber,
   * ( ... ) groups by evaIndex and [ ... ] groups by reaIndex, each starting at 1. A
   * ParseException is thrown at the first token that does not fit.
   */
  static final public String SIMQuery() throws ParseException {
  Token selectName = null;
  Token selectValueName = null;
  Token selectAsName = null;
  Token recordName = null;
  Token baseName = null;
  Token baseReName = null;
  Token subject1Name = null;
  Token annotation1Rename = null;
  Token annotationN1Name = null;
  Token subject2Name = null;
  Token annotation2Rename = null;
  Token annotationN2Name = null;
  String filterClause;
  String groupByClause;
  String orderByClause;

  // Maps a prefix name to its IRI image. The key "default" holds the header IRI and is used for
  // any select item without a prefix.
  Map<String, String> classReNames = new TreeMap<String, String>();

  // all select variables
  Map<Integer,String> selectNames = new TreeMap<Integer,String>();
  // Prefix of each select item, or "default" when it had none. It picks the class IRI and, when
  // joins exist, also the subject variable.
  Map<Integer,String> reNames = new TreeMap<Integer,String>();
  // SPARQL variable of each select item: v_ followed by the item number, so item 3 becomes v_3.
  Map<Integer,String> variableNames = new TreeMap<Integer,String>();
  // Output alias of each item: the name given after token 16, otherwise the value or group name
  // itself.
  Map<Integer,String> asNames = new TreeMap<Integer,String>();
  // Alias back to item number, filled after parsing. When two items share an alias, the higher
  // number wins, because keys are visited in ascending order.
  Map<String,Integer> asNamesReverseKey = new TreeMap<String,Integer>();

  // all join variables
  Map<String, String> subjectNames = new TreeMap<String, String>();
  // Join side number to subject name. Odd keys hold the left side of a join and even keys the
  // right side.
  Map<Integer, String> joinReNames = new TreeMap<Integer, String>();
  // Join side number to the property name read after token 13 on that side.
  Map<Integer, String> joinNames = new TreeMap<Integer, String>();

  // all paths from evaluation to entity
  Map<Integer,List> evaNames = new TreeMap<Integer,List>();
  // Keyed by group number. evaNames holds the names inside each ( ... ) group, evaAsNames holds
  // their aliases in the same order, and evaPaths holds the chain of step names that follows the
  // group.
  Map<Integer,List> evaAsNames = new TreeMap<Integer,List>();
  Map<Integer,List> evaPaths = new TreeMap<Integer,List>();
  // Next ( ... ) group number. The output loops read groups 1 to size, so the numbers must stay
  // consecutive from 1.
  Integer evaIndex = 1;

  // all paths from another entity to entity
  Map<Integer,List> reaNames = new TreeMap<Integer,List>();
  // Same layout as the eva maps, for [ ... ] groups that open with token 8 and close with token 9.
  Map<Integer,List> reaAsNames = new TreeMap<Integer,List>();
  Map<Integer,List> reaPaths = new TreeMap<Integer,List>();
  Integer reaIndex = 1;

  // autoNumber numbers select items, jAutoNumber numbers join sides, and erAutoNumber numbers the
  // er_ path variables across all groups. oldAutoNumber only keeps a previous value.
  Integer autoNumber = 1;
  Integer jAutoNumber = 1;
  Integer erAutoNumber = 1;
  Integer oldAutoNumber;
  // Each clause keeps the value "none" when it is absent, and the output step tests for that value
  // to leave the clause out.
  String filterClauseCompositeVar = "none";
  String groupByClauseCompositeVar = "none";
  String orderByClauseCompositeVar = "none";
  // Set after a group is read, so the recording step after the item switch takes the group branch
  // instead of the single-value branch.
  boolean clearEvaLists = false;

  // Names of the group being read. Each list is handed to evaNames or reaNames and then replaced
  // with a fresh one, so every stored group keeps its own list.
  List<String> evaNamesList = new ArrayList<String>();
  List<String> evaAsNamesList = new ArrayList<String>();
  List<List<String>> evaPathsList = new ArrayList<List<String>>();
  List<String> reaNamesList = new ArrayList<String>();
  List<String> reaAsNamesList = new ArrayList<String>();
  List<List<String>> reaPathsList = new ArrayList<List<String>>();

    // Header: token 28, the base IRI, then an optional IDENTIFIER that names the IRI as a prefix.
    jj_consume_token(28);
    baseName = jj_consume_token(IRI);
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case IDENTIFIER:
      baseReName = jj_consume_token(IDENTIFIER);
      break;
    default:
      jj_la1[0] = jj_gen;
      ;
    }
    // Both puts are needed. "default" always maps to the header IRI, and when a prefix name is
    // present the same IRI is also stored under that name.
    classReNames.put("default", baseName.image);
    classReNames.put( (baseReName == null ? "default" : baseReName.image), baseName.image);

    // Unprefixed items use subject s_1. The first join's left subject is also numbered 1, so it
    // shares s_1 with them.
    subjectNames.put("default", "s_"+1);
    // Each join block is token 29, an IRI with its prefix name, token 15, token 6, then two sides
    // of the form IDENTIFIER 13 IDENTIFIER separated by token 17, and finally token 7. Every token
    // is required, so a missing one throws ParseException.
    label_1:
    while (true) {
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 29:
        ;
        break;
      default:
        jj_la1[1] = jj_gen;
        break label_1;
      }
      jj_consume_token(29);
      baseName = jj_consume_token(IRI);
      baseReName = jj_consume_token(IDENTIFIER);
      jj_consume_token(15);
      annotation1Rename = jj_consume_token(6);
      subject1Name = jj_consume_token(IDENTIFIER);
      jj_consume_token(13);
      annotationN1Name = jj_consume_token(IDENTIFIER);
      jj_consume_token(17);
      subject2Name = jj_consume_token(IDENTIFIER);
      jj_consume_token(13);
      annotationN2Name = jj_consume_token(IDENTIFIER);
                     jj_consume_token(7);
                     // The join IRI is filed under its prefix name. A prefix that is reused later
                     // overwrites the earlier IRI.
                     classReNames.put( (baseReName == null ? "default" : baseReName.image), baseName.image);
                     // Each join takes two consecutive numbers, starting at 1: odd for the left
                     // subject, even for the right. A subject name reused in a later join keeps
                     // the s_ number it got first.
                     subjectNames.putIfAbsent((subject1Name == null ? "default" : subject1Name.image), "s_"+jAutoNumber);
                     // For one join with sides a 13 p and b 13 q, this gives joinReNames {1:a,
                     // 2:b}, joinNames {1:p, 2:q}, and subjects a and b become s_1 and s_2 unless
                     // they were already numbered.
                     joinReNames.put(new Integer(jAutoNumber.intValue()), ( (subject1Name == null ? "default" : subject1Name.image)));
                     joinNames.put(new Integer(jAutoNumber.intValue()), ( (annotationN1Name == null ? "default" : annotationN1Name.image)));
                     oldAutoNumber = jAutoNumber;
                     jAutoNumber = jAutoNumber.intValue() + 1;
                     subjectNames.putIfAbsent((subject2Name == null ? "default" : subject2Name.image), "s_"+jAutoNumber);
                     joinReNames.put(new Integer(jAutoNumber.intValue()), ( (subject2Name == null ? "default" : subject2Name.image)));
                     joinNames.put(new Integer(jAutoNumber.intValue()), ( (annotationN2Name == null ? "default" : annotationN2Name.image)));
                     // Clearing the side tokens keeps them from carrying over. After the second
                     // increment, jAutoNumber is odd again for the next join's left side.
                     subject1Name = null;
                     annotation1Rename = null;
                     annotationN1Name = null;
                     subject2Name = null;
                     annotation2Rename = null;
                     annotationN2Name = null;
                     oldAutoNumber = jAutoNumber;
                     jAutoNumber = jAutoNumber.intValue() + 1;
    }
                    // The select list starts after token 30. The loop below runs at least once, so
                    // the list must hold at least one item.
                    clearEvaLists = false;
    jj_consume_token(30);
    // Each pass reads one item, optionally preceded by a 12 separator. The item is a ( ... ) group
    // starting with token 6, a [ ... ] group starting with token 8, an IDENTIFIER with an optional
    // prefix, or an EXPRESSION, and each may take an alias after token 16.
    label_2:
    while (true) {
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 12:
        jj_consume_token(12);
        break;
      default:
        jj_la1[2] = jj_gen;
        ;
      }
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 6:
        jj_consume_token(6);
        recordName = jj_consume_token(IDENTIFIER);
        switch (jj_ntk==-1?jj_ntk():jj_ntk) {
        case 16:
          jj_consume_token(16);
          selectAsName = jj_consume_token(IDENTIFIER);
          break;
          default:
          jj_la1[3] = jj_gen;
          ;
        }
                    // Fresh alias and path lists for each group. evaNamesList is replaced only
                    // after its names have been recorded into the item maps further down.
                    evaAsNamesList = new ArrayList<String>();
                    evaPathsList = new ArrayList<List<String>>();
                      // A name without an alias is aliased by its own name, so the alias lists and
                      // asNames never hold null.
                      if(selectAsName == null) selectAsName = recordName;

                      evaNamesList.add(recordName.image);
                      evaAsNamesList.add(selectAsName.image);
                      selectAsName = null;
        // Further names in the group follow separator 12, each with its own optional alias.
        label_3:
        while (true) {
          switch (jj_ntk==-1?jj_ntk():jj_ntk) {
          case 12:
            ;
            break;
          default:
            jj_la1[4] = jj_gen;
            break label_3;
          }
          jj_consume_token(12);
          recordName = jj_consume_token(IDENTIFIER);
          switch (jj_ntk==-1?jj_ntk():jj_ntk) {
          case 16:
            jj_consume_token(16);
            selectAsName = jj_consume_token(IDENTIFIER);
            break;
            default:
            jj_la1[5] = jj_gen;
            ;
          }
                    if(selectAsName == null) selectAsName = recordName;

                    evaNamesList.add(recordName.image);
                    evaAsNamesList.add(selectAsName.image);
                    selectAsName = null;
        }
        jj_consume_token(7);
                      // After token 7, the path starts with 13 or 14 and lists one or more
                      // IDENTIFIER steps with the same separators. For example, group names a and
                      // b followed by 13 x 14 y give names [a, b] and path [x, y].
                      List<String> evaPathList = new ArrayList<String>();
        switch (jj_ntk==-1?jj_ntk():jj_ntk) {
        case 13:
          jj_consume_token(13);
          break;
        case 14:
          jj_consume_token(14);
          break;
        default:
          jj_la1[6] = jj_gen;
          jj_consume_token(-1);
          throw new ParseException();
        }
        // The group's name and alias lists are stored under the current evaIndex before the path
        // is read. The path list goes to evaPaths once the loop below ends.
        evaNames.put(new Integer(evaIndex.intValue()), evaNamesList);
        evaAsNames.put(new Integer(evaIndex.intValue()),  evaAsNamesList);
        selectValueName = jj_consume_token(IDENTIFIER);
                                    evaPathList.add(selectValueName.image);
        label_4:
        while (true) {
          switch (jj_ntk==-1?jj_ntk():jj_ntk) {
          case 13:
          case 14:
            ;
            break;
          default:
            jj_la1[7] = jj_gen;
            break label_4;
          }
          switch (jj_ntk==-1?jj_ntk():jj_ntk) {
          case 13:
            jj_consume_token(13);
            break;
          case 14:
            jj_consume_token(14);
            break;
          default:
            jj_la1[8] = jj_gen;
            jj_consume_token(-1);
            throw new ParseException();
          }
          selectValueName = jj_consume_token(IDENTIFIER);
                                      evaPathList.add(selectValueName.image);
        }
        evaPaths.put(new Integer(evaIndex.intValue()),  evaPathList);
        oldAutoNumber = evaIndex;
        evaIndex = evaIndex.intValue() + 1;
                    // Routes this item to the group branch after the switch and leaves selectName
                    // null, so the group's items record "default" as their prefix.
                    clearEvaLists = true;
        break;
      // Same steps as the ( ... ) branch, but with the rea maps, separator 12 and closing token 9.
      case 8:
        jj_consume_token(8);
        recordName = jj_consume_token(IDENTIFIER);
        switch (jj_ntk==-1?jj_ntk():jj_ntk) {
        case 16:
          jj_consume_token(16);
          selectAsName = jj_consume_token(IDENTIFIER);
          break;
          default:
          jj_la1[9] = jj_gen;
          ;
        }
                    reaAsNamesList = new ArrayList<String>();
                    reaPathsList = new ArrayList<List<String>>();
                      if(selectAsName == null) selectAsName = recordName;

                      reaNamesList.add(recordName.image);
                      reaAsNamesList.add(selectAsName.image);
                      selectAsName = null;
        label_5:
        while (true) {
          switch (jj_ntk==-1?jj_ntk():jj_ntk) {
          case 12:
            ;
            break;
          default:
            jj_la1[10] = jj_gen;
            break label_5;
          }
          jj_consume_token(12);
          recordName = jj_consume_token(IDENTIFIER);
          switch (jj_ntk==-1?jj_ntk():jj_ntk) {
          case 16:
            jj_consume_token(16);
            selectAsName = jj_consume_token(IDENTIFIER);
            break;
            default:
            jj_la1[11] = jj_gen;
            ;
          }
                    if(selectAsName == null) selectAsName = recordName;

                    reaNamesList.add(recordName.image);
                    reaAsNamesList.add(selectAsName.image);
                    selectAsName = null;
        }
        jj_consume_token(9);
                      List<String> reaPathList = new ArrayList<String>();
        switch (jj_ntk==-1?jj_ntk():jj_ntk) {
        case 13:
          jj_consume_token(13);
          break;
        case 14:
          jj_consume_token(14);
          break;
        default:
          jj_la1[12] = jj_gen;
          jj_consume_token(-1);
          throw new ParseException();
        }
        reaNames.put(new Integer(reaIndex.intValue()), reaNamesList);
        reaAsNames.put(new Integer(reaIndex.intValue()),  reaAsNamesList);
        selectValueName = jj_consume_token(IDENTIFIER);
                          reaPathList.add(selectValueName.image);
        label_6:
        while (true) {
          switch (jj_ntk==-1?jj_ntk():jj_ntk) {
          case 13:
          case 14:
            ;
            break;
          default:
            jj_la1[13] = jj_gen;
            break label_6;
          }
          switch (jj_ntk==-1?jj_ntk():jj_ntk) {
          case 13:
            jj_consume_token(13);
            break;
          case 14:
            jj_consume_token(14);
            break;
          default:
            jj_la1[14] = jj_gen;
            jj_consume_token(-1);
            throw new ParseException();
          }
          selectValueName = jj_consume_token(IDENTIFIER);
                                  reaPathList.add(selectValueName.image);
        }
        reaPaths.put(new Integer(reaIndex.intValue()), reaPathList);
          oldAutoNumber = reaIndex;
        reaIndex = reaIndex.intValue() + 1;
                    clearEvaLists = true;
        break;
      case IDENTIFIER:
        // Two-token lookahead: an IDENTIFIER followed by a 13 (".") is read as a prefix. A lone
        // IDENTIFIER is the value itself.
        if (jj_2_1(2)) {
          selectName = jj_consume_token(IDENTIFIER);
          jj_consume_token(13);
        } else {
          ;
        }
        // Without the prefix, selectName stays null, and reNames later records "default" for this
        // item.
        selectValueName = jj_consume_token(IDENTIFIER);
        switch (jj_ntk==-1?jj_ntk():jj_ntk) {
        case 16:
          jj_consume_token(16);
          selectAsName = jj_consume_token(IDENTIFIER);
          break;
          default:
          jj_la1[15] = jj_gen;
          ;
        }
        break;
      // An EXPRESSION is kept as its raw image. Any select entry that begins with a backtick is
      // later treated as a computed column rather than as a property.
      case EXPRESSION:
        selectValueName = jj_consume_token(EXPRESSION);
        switch (jj_ntk==-1?jj_ntk():jj_ntk) {
        case 16:
          jj_consume_token(16);
          selectAsName = jj_consume_token(IDENTIFIER);
          break;
          default:
          jj_la1[16] = jj_gen;
          ;
        }
        break;
      default:
        jj_la1[17] = jj_gen;
        jj_consume_token(-1);
        // Any other token at an item position fails the parse.
        throw new ParseException();
      }
     // Group branch: every name of the pending group gets the next item number. Its selectNames
     // entry is the alias wrapped as `?alias`, so it goes through the later rename and is printed
     // as a computed column. Its value is bound by the path triples instead of a property triple.
     if(clearEvaLists)
     {
       for(int tmp=0; tmp < evaNamesList.size(); tmp++)
       {
         selectNames.put(new Integer(autoNumber.intValue()), "`?" + evaAsNamesList.get(tmp) + "`");
         reNames.put(new Integer(autoNumber.intValue()), (selectName != null ? selectName.image : "default"));

         variableNames.put(new Integer(autoNumber.intValue()), "v_" + autoNumber.toString());
         oldAutoNumber = autoNumber;
         autoNumber = autoNumber.intValue() + 1;
         // asNames is keyed by the number before the increment, which is the same key the three
         // puts above used.
         asNames.put(new Integer(oldAutoNumber.intValue()), evaAsNamesList.get(tmp));
       }
       // Only the working list is replaced here. The list already stored in evaNames keeps the
       // group's names.
       evaNamesList = new ArrayList<String>();

       // At most one of the two lists holds names at this point, because the other one was reset
       // when its own group was recorded.
       for(int tmp=0; tmp < reaNamesList.size(); tmp++)
       {
         selectNames.put(new Integer(autoNumber.intValue()), "`?" + reaAsNamesList.get(tmp) + "`");
         reNames.put(new Integer(autoNumber.intValue()), (selectName != null ? selectName.image : "default"));

         variableNames.put(new Integer(autoNumber.intValue()), "v_" + autoNumber.toString());
         oldAutoNumber = autoNumber;
         autoNumber = autoNumber.intValue() + 1;
         asNames.put(new Integer(oldAutoNumber.intValue()), reaAsNamesList.get(tmp));
       }
       reaNamesList = new ArrayList<String>();
       selectName = null;
       selectAsName = null;
       clearEvaLists = false;
     }
     else
     {
       // Single value. For example, prefix p, value name and alias n at item number 2 store
       // selectNames {2:name}, reNames {2:p}, variableNames {2:v_2} and asNames {2:n}.
       selectNames.put(new Integer(autoNumber.intValue()), selectValueName.image);
       reNames.put(new Integer(autoNumber.intValue()), (selectName != null ? selectName.image : "default"));

       variableNames.put(new Integer(autoNumber.intValue()), "v_" + autoNumber.toString());
       asNames.put(new Integer(autoNumber.intValue()), (selectAsName != null ? selectAsName.image : selectValueName.image));
       selectName = null;
       selectAsName = null;
       selectValueName = null;
       oldAutoNumber = autoNumber;
       autoNumber = autoNumber.intValue() + 1;
     }
      // The list goes on while the next token can start an item or is the 12 separator.
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 6:
      case 8:
      case 12:
      case IDENTIFIER:
      case EXPRESSION:
        ;
        break;
      default:
        jj_la1[18] = jj_gen;
        break label_2;
      }
    }
    // Optional trailing clauses in a fixed order: token 31 with a filter EXPRESSION, then 33 34
    // with a group-by EXPRESSION, then 32 34 with an order-by EXPRESSION. Backticks are stripped
    // from each clause.
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 31:
      jj_consume_token(31);
      filterClause = jj_consume_token(EXPRESSION).image;
                   filterClauseCompositeVar = filterClause.replaceAll("`", "");
      break;
    default:
      jj_la1[19] = jj_gen;
      ;
    }
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 33:
      jj_consume_token(33);
      jj_consume_token(34);
      groupByClause = jj_consume_token(EXPRESSION).image;
                      groupByClauseCompositeVar = groupByClause.replaceAll("`", "");
      break;
    default:
      jj_la1[20] = jj_gen;
      ;
    }
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 32:
      jj_consume_token(32);
      jj_consume_token(34);
      orderByClause = jj_consume_token(EXPRESSION).image;
                      orderByClauseCompositeVar = orderByClause.replaceAll("`", "");
      break;
    default:
      jj_la1[21] = jj_gen;
      ;
    }
        // Token 11 ends the query, and any other token throws ParseException.
        jj_consume_token(11);

        System.out.println("\nselectNames before modification:    " + selectNames);

        // longest names first, so a shorter name is never replaced inside a longer one
        List<String> keysList = new ArrayList<String>();
        // Collects one alias per item, duplicates included.
        for (Integer key: asNames.keySet())
          keysList.add(asNames.get(key));


        Collections.sort(keysList, longestFirst);

        for (Integer key: asNames.keySet())
          asNamesReverseKey.put(asNames.get(key),  key);

        // For each alias, longest first, every ?alias in backtick entries and in the three clauses
        // becomes the ?v_N of the item that owns it. Example: with cost as item 1 and costTotal as
        // item 2, `?costTotal - ?cost` first becomes `?v_2 - ?cost` and then `?v_2 - ?v_1`.
        for(String tmpKey: keysList)
        {
          for (Integer key: selectNames.keySet())
            if ( selectNames.get(key).startsWith("`") )
            {
              selectNames.put(key, selectNames.get(key).replaceAll("\\?"+tmpKey, "?"+variableNames.get(asNamesReverseKey.get(tmpKey))) );
            }
          // The clauses get the same rewrite once per name, whether or not any select entry is an
          // expression.
          filterClauseCompositeVar = filterClauseCompositeVar.replaceAll("\\?"+tmpKey, "?"+variableNames.get(asNamesReverseKey.get(tmpKey)));
          groupByClauseCompositeVar = groupByClauseCompositeVar.replaceAll("\\?"+tmpKey, "?"+variableNames.get(asNamesReverseKey.get(tmpKey)));
          orderByClauseCompositeVar = orderByClauseCompositeVar.replaceAll("\\?"+tmpKey, "?"+variableNames.get(asNamesReverseKey.get(tmpKey)));
        }



        // Prints every table to standard output before the query text is assembled.
        System.out.println("\nclassReNames:      " + classReNames);
        System.out.println("selectNames:       " + selectNames);
        System.out.println("reNames:           " + reNames);
        System.out.println("variableNames:     " + variableNames);
        System.out.println("asNames:           " + asNames);
        System.out.println("asNamesReverseKey: " + asNamesReverseKey);

        System.out.println("subjectNames:      " + subjectNames);
        System.out.println("joinReNames:       " + joinReNames);
        System.out.println("joinNames:         " + joinNames);
        System.out.println("whereClause:       " + filterClauseCompositeVar);

        System.out.println("evaNames:          " + evaNames);
        System.out.println("evaAsNames:        " + evaAsNames);
        System.out.println("evaPaths:          " + evaPaths);

        System.out.println("reaNames:          " + reaNames);
        System.out.println("reaAsNames:        " + reaAsNames);
        System.out.println("reaPaths:          " + reaPaths);

        System.out.println("groupByClause:     " + groupByClauseCompositeVar);
        System.out.println("orderByClause:     " + orderByClauseCompositeVar);
        System.out.println("\n");

        // The SELECT list and the WHERE block are built together, one (expr AS ?alias) line per
        // item in number order. The WHERE block opens with a fixed query-hint triple.
        String sparql = "\nSELECT ";
        String whereClause="WHERE { \n" +
          "<https://data.world/queryHint> <https://data.world/inference> \"OWL-MICRO\" .\n";
        for (Integer key: variableNames.keySet()) {
          sparql = sparql + "(";
          // Backtick entries print their rewritten text without backticks, and all others print
          // ?v_N. For example, item 2 above gives (?v_2 AS ?n).
          sparql = sparql + (selectNames.get(key).startsWith("`") ? selectNames.get(key).replaceAll("`","") : "?" + variableNames.get(key))
            + " AS "
            + "?" + asNames.get(key).replaceAll("`","") + ")" + "\n";
          // Backtick entries get no property triple here; a group item's value comes from the path
          // triples written further down.
          if ( selectNames.get(key).startsWith("`") )
            ;// do nothing
          else{
            // With joins, the subject variable is looked up in subjectNames by the item's prefix;
            // without joins, every item uses s_1. In both cases the predicate is <classIRI#value>,
            // with the class IRI taken by prefix, e.g. ?s_1 <base#name> ?v_2 .
            if (joinReNames.size() > 0)
              whereClause = whereClause + "?"+subjectNames.get(reNames.get(key)) + " <" + (reNames.get(key) == "default" ? classReNames.get("default") : classReNames.get(reNames.get(key))) + "#" + selectNames.get(key) + ">" + " ?" + variableNames.get(key) + " . \n";
            else
              whereClause = whereClause + "?"+subjectNames.get("default") + " <" + (reNames.get(key) == "default" ? classReNames.get("default") : classReNames.get(reNames.get(key))) + "#" + selectNames.get(key) + ">" + " ?" + variableNames.get(key) + " . \n";
          }
        }

        // Join triples: the two sides of a pair bind the same j_ variable, which links the two
        // subjects. jAutoNumberTemp rises only after even keys, so keys 1 and 2 both bind ?j_1 and
        // keys 3 and 4 bind ?j_2.
        Integer jAutoNumberTemp = 1;
        if (joinNames.size()>0) {
          whereClause = whereClause + "\n";
          for (Integer key: joinReNames.keySet()){
            whereClause = whereClause + "?"+subjectNames.get(joinReNames.get(key)) + " <" + (joinReNames.get(key) == "default" ? classReNames.get("default") : classReNames.get(joinReNames.get(key))) + "#" + joinNames.get(key) + ">" + " ?" + "j_" + jAutoNumberTemp.toString() + " . \n";
            oldAutoNumber = key;
            if(oldAutoNumber % 2 == 0)
            {
              oldAutoNumber = jAutoNumberTemp;
              jAutoNumberTemp = jAutoNumberTemp.intValue() + 1;
            }
          }
        }

        String[] parts = classReNames.get("default").split("/");
        String namespaceIri = "https:/";
        for(int i = 2; i < parts.length - 1; i++)
          namespaceIri = namespaceIri + "/" + parts[i];

        String subjectNameTmp = "";
        // Each ( ... ) group chains its path steps from the start subject through fresh er_
        // variables, then hangs each group name off the last er_. For example, path [x, y] with
        // names [a, b] and erAutoNumber 1 gives ?s_1 ns#x ?er_1, then ?er_1 ns#y ?er_2, then ?er_2
        // ns#a and ?er_2 ns#b to the v_ variables.
        for(int i = 1; i <= evaPaths.size(); i++) {
              subjectNameTmp = "";

              whereClause = whereClause + "\n";

              // Paths start at the subject of join key 1 when joins exist, otherwise at the
              // "default" subject. Both are s_1.
              if (joinReNames.size() > 0)
                subjectNameTmp = subjectNames.get(joinReNames.get(1));
              else
                subjectNameTmp = subjectNames.get("default");

              for (String pathStep : (List<String>)evaPaths.get(i)){
                whereClause = whereClause + "?"+subjectNameTmp + " <" + namespaceIri + "#" + pathStep + "> " + "?" + "er_" + erAutoNumber + " .\n";
                subjectNameTmp = "er_" + erAutoNumber;
                erAutoNumber = erAutoNumber + 1;
              }

              // erAutoNumber-1 is the last step's variable, since every path holds at least one
              // step. Each target variable is found from the name's alias through
              // asNamesReverseKey.
              for(int j = 0; j < evaNames.get(i).size(); j++) {
                whereClause = whereClause + "?" + "er_" + (erAutoNumber-1) + " <" + namespaceIri + "#" + evaNames.get(i).get(j) + "> " + "?" + variableNames.get(asNamesReverseKey.get(evaAsNames.get(i).get(j))) + " .\n";
              }

        }

        // The [ ... ] groups are written the same way, after the ( ... ) groups; erAutoNumber
        // continues from them.
        for(int i = 1; i <= reaPaths.size(); i++) {
              whereClause = whereClause + "\n";
              // The start subject is chosen the same way as for the ( ... ) groups.
              subjectNameTmp = subjectNames.get(joinReNames.size() > 0 ? joinReNames.get(1) : "default");
              for (String pathStep : (List<String>)reaPaths.get(i)){
                whereClause = whereClause + "?"+subjectNameTmp + " <" + namespaceIri + "#" + pathStep + "> " + "?" + "er_" + erAutoNumber + " .\n";
                subjectNameTmp = "er_" + erAutoNumber;
                erAutoNumber = erAutoNumber + 1;
              }
              for(int j = 0; j < reaNames.get(i).size(); j++) {
                whereClause = whereClause + "?" + "er_" + (erAutoNumber-1) + " <" + namespaceIri + "#" + reaNames.get(i).get(j) + "> " + "?" + variableNames.get(asNamesReverseKey.get(reaAsNames.get(i).get(j))) + " .\n";
              }
        }

        // FILTER goes inside the WHERE braces, while GROUP BY and ORDER BY follow the closing
        // brace.
        filterClause = "";
        if (!filterClauseCompositeVar.equals("none"))
          filterClause = " \nFILTER (" + filterClauseCompositeVar + ")";
        groupByClause = "";
        if (!groupByClauseCompositeVar.equals("none"))
          groupByClause = " \nGROUP BY " + groupByClauseCompositeVar;
        orderByClause = "";
        if (!orderByClauseCompositeVar.equals("none"))
          orderByClause = " \nORDER BY " + orderByClauseCompositeVar;
        sparql = sparql + whereClause +filterClause+ "\n}" + groupByClause + orderByClause + "\n ";

        System.out.println("sparql: " + sparql);

    {if (true) return sparql;}
    // Unreachable, because the return above always exits.
    throw new Error("Missing return statement in function");
  }

  /**
   * Two-token check at the current position that consumes nothing. It returns true when IDENTIFIER
   * then 13 come next and false otherwise. jj_save records the attempt so that error reporting can
   * replay it.
   */
  static private boolean jj_2_1(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_1(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(0, xla); }
  }

  /**
   * Returns true on a mismatch, following jj_scan_token's inverted result. A full match ends in
   * LookaheadSuccess, which jj_2_1 turns into true.
   */
  static private boolean jj_3_1() {
    if (jj_scan_token(IDENTIFIER)) return true;
    if (jj_scan_token(13)) return true;
    return false;
  }

/////////////  Generated CODE

  static private boolean jj_initialized_once = false;
  /** Generated Token Manager. */
  static public SIMParserTokenManager token_source;
  static SimpleCharStream jj_input_stream;
  /** Current token. */
  static public Token token;
  /** Next token. */
  static public Token jj_nt;
  /**
   * Kind of the next token, or -1 when it has not been peeked yet. Every consume resets it so that
   * the next peek reads the new position.
   */
  static private int jj_ntk;
  /**
   * The current lookahead cursor and the furthest token the scan has reached.
   */
  static private Token jj_scanpos, jj_lastpos;
  /**
   * Tokens still to match in the current lookahead; reaching 0 at the furthest position ends the
   * scan.
   */
  static private int jj_la;
  /**
   * Counts tokens taken. A jj_la1 slot equal to it marks a choice point that was tried and not
   * taken at the current token.
   */
  static private int jj_gen;
  /**
   * One slot per choice point in SIMQuery, indexed as in the assignments there.
   */
  static final private int[] jj_la1 = new int[22];
  /**
   * For each choice point, bit sets of the token kinds it accepts: kinds 0 to 31 in jj_la1_0 and
   * kinds from 32 up in jj_la1_1. They are read only when a ParseException is built.
   */
  static private int[] jj_la1_0;
  static private int[] jj_la1_1;
  static {
    jj_la1_init_0();
    jj_la1_init_1();
  }
  private static void jj_la1_init_0() {
    jj_la1_0 = new int[] {0x0,0x20000000,0x1000,0x10000,0x1000,0x10000,0x6000,0x6000,0x6000,0x10000,0x1000,0x10000,0x6000,0x6000,0x6000,0x10000,0x10000,0x140,0x1140,0x80000000,0x0,0x0,};
  }
  private static void jj_la1_init_1() {
    jj_la1_1 = new int[] {0x200000,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x2200000,0x2200000,0x0,0x2,0x1,};
  }
  /**
   * Lookahead attempt records for the single jj_2_1 call site.
   */
  static final private JJCalls[] jj_2_rtns = new JJCalls[1];
  private static boolean jj_rescan = false;
  /**
   * Counts consumes; every 100 consumes, stale lookahead records are pruned.
   */
  private static int jj_gc = 0;

  /** Constructor with InputStream. */
  public SIMParser(java.io.InputStream stream) {
     this(stream, null);
  }
  /** Constructor with InputStream and supplied encoding */
  public SIMParser(java.io.InputStream stream, String encoding) {
    // All parser state is static, so a second construction throws Error, while ReInit resets the
    // same state for another stream.
    if (jj_initialized_once) {
      System.out.println("ERROR: Second call to constructor of static parser.  ");
      System.out.println("       You must either use ReInit() or set the JavaCC option STATIC to false");
      System.out.println("       during parser generation.");
      throw new Error();
    }
    jj_initialized_once = true;
    // An unknown encoding name raises UnsupportedEncodingException, which is rethrown unchecked.
    try { jj_input_stream = new SimpleCharStream(stream, encoding, 1, 1); } catch(java.io.UnsupportedEncodingException e) { throw new RuntimeException(e); }
    token_source = new SIMParserTokenManager(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    // Marks every choice point as tried in no generation.
    for (int i = 0; i < 22; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Reinitialise. */
  static public void ReInit(java.io.InputStream stream) {
     ReInit(stream, null);
  }
  /** Reinitialise. */
  static public void ReInit(java.io.InputStream stream, String encoding) {
    // Reuses the existing stream and token manager, so a constructor must have run first.
    try { jj_input_stream.ReInit(stream, encoding, 1, 1); } catch(java.io.UnsupportedEncodingException e) { throw new RuntimeException(e); }
    token_source.ReInit(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 22; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Constructor. */
  public SIMParser(java.io.Reader stream) {
    if (jj_initialized_once) {
      System.out.println("ERROR: Second call to constructor of static parser. ");
      System.out.println("       You must either use ReInit() or set the JavaCC option STATIC to false");
      System.out.println("       during parser generation.");
      throw new Error();
    }
    jj_initialized_once = true;
    jj_input_stream = new SimpleCharStream(stream, 1, 1);
    token_source = new SIMParserTokenManager(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 22; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Reinitialise. */
  static public void ReInit(java.io.Reader stream) {
    jj_input_stream.ReInit(stream, 1, 1);
    token_source.ReInit(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 22; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Constructor with generated Token Manager. */
  public SIMParser(SIMParserTokenManager tm) {
    if (jj_initialized_once) {
      System.out.println("ERROR: Second call to constructor of static parser. ");
      System.out.println("       You must either use ReInit() or set the JavaCC option STATIC to false");
      System.out.println("       during parser generation.");
      throw new Error();
    }
    jj_initialized_once = true;
    token_source = tm;
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 22; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Reinitialise. */
  public void ReInit(SIMParserTokenManager tm) {
    // Only swaps the token manager and resets position; the input stream is left as it was.
    token_source = tm;
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 22; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /**
   * Advances to the next token and fetches from the token manager only when lookahead has not
   * already linked one. On a kind mismatch, the old position is restored and a ParseException
   * listing the expected kinds is thrown.
   */
  static private Token jj_consume_token(int kind) throws ParseException {
    Token oldToken;
    if ((oldToken = token).next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    jj_ntk = -1;
    if (token.kind == kind) {
      jj_gen++;
      // Every 100 successful consumes, lookahead records whose generation has passed drop their
      // start token.
      if (++jj_gc > 100) {
        jj_gc = 0;
        for (int i = 0; i < jj_2_rtns.length; i++) {
          JJCalls c = jj_2_rtns[i];
          while (c != null) {
            if (c.gen < jj_gen) c.first = null;
            c = c.next;
          }
        }
      }
      return token;
    }
    token = oldToken;
    jj_kind = kind;
    throw generateParseException();
  }

  /**
   * Thrown to stop a lookahead scan once all requested tokens have matched; one shared instance is
   * reused.
   */
  static private final class LookaheadSuccess extends java.lang.Error { }
  static final private LookaheadSuccess jj_ls = new LookaheadSuccess();
  /**
   * Returns true when the next scanned token is not of the given kind. At a new furthest position
   * it counts down jj_la and fetches or follows the next token, and a match at the last requested
   * position throws jj_ls. During a rescan it also records the token's offset from the current
   * token.
   */
  static private boolean jj_scan_token(int kind) {
    if (jj_scanpos == jj_lastpos) {
      jj_la--;
      if (jj_scanpos.next == null) {
        jj_lastpos = jj_scanpos = jj_scanpos.next = token_source.getNextToken();
      } else {
        jj_lastpos = jj_scanpos = jj_scanpos.next;
      }
    } else {
      jj_scanpos = jj_scanpos.next;
    }
    if (jj_rescan) {
      int i = 0; Token tok = token;
      while (tok != null && tok != jj_scanpos) { i++; tok = tok.next; }
      if (tok != null) jj_add_error_token(kind, i);
    }
    if (jj_scanpos.kind != kind) return true;
    if (jj_la == 0 && jj_scanpos == jj_lastpos) throw jj_ls;
    return false;
  }


/** Get the next Token. */
  final static public Token getNextToken() {
    // Like jj_consume_token without a kind check; it also bumps jj_gen.
    if (token.next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    jj_ntk = -1;
    jj_gen++;
    return token;
  }

/** Get the specific Token. */
  final static public Token getToken(int index) {
    Token t = token;
    for (int i = 0; i < index; i++) {
      if (t.next != null) t = t.next;
      else t = t.next = token_source.getNextToken();
    }
    return t;
  }

  /**
   * Peeks at the next token's kind and caches it in jj_ntk, fetching and linking the token if none
   * is buffered.
   */
  static private int jj_ntk() {
    if ((jj_nt=token.next) == null)
      return (jj_ntk = (token.next=token_source.getNextToken()).kind);
    else
      return (jj_ntk = jj_nt.kind);
  }

  static private java.util.List<int[]> jj_expentries = new java.util.ArrayList<int[]>();
  static private int[] jj_expentry;
  static private int jj_kind = -1;
  /**
   * Fixed buffer of 100 kinds, so jj_add_error_token ignores positions at or past it.
   */
  static private int[] jj_lasttokens = new int[100];
  static private int jj_endpos;

  /**
   * Gathers multi-token expected sequences during a rescan. A position right after the last one
   * extends jj_lasttokens, and a break copies the collected run and compares it with the entries
   * already gathered.
   */
  static private void jj_add_error_token(int kind, int pos) {
    if (pos >= 100) return;
    if (pos == jj_endpos + 1) {
      jj_lasttokens[jj_endpos++] = kind;
    } else if (jj_endpos != 0) {
      jj_expentry = new int[jj_endpos];
      for (int i = 0; i < jj_endpos; i++) {
        jj_expentry[i] = jj_lasttokens[i];
      }
      for (int[] oldentry : jj_expentries) {
        if (oldentry.length == jj_expentry.length) {
          boolean isMatched = true;
          for (int i = 0; i < jj_expentry.length; i++) {
            if (oldentry[i] != jj_expentry[i]) {
              isMatched = false;
              break;
            }
          }
          if (isMatched) {
            jj_expentries.add(jj_expentry);
            break;
          }
        }
      }
      if (pos != 0) {
        jj_lasttokens[(jj_endpos = pos) - 1] = kind;
      }
    }
  }

  /** Generate ParseException. */
  public static ParseException generateParseException() {
    jj_expentries.clear();
    // One flag per token kind.
    boolean[] la1tokens = new boolean[59];
    if (jj_kind >= 0) {
      la1tokens[jj_kind] = true;
      jj_kind = -1;
    }
    for (int i = 0; i < 22; i++) {
      if (jj_la1[i] == jj_gen) {
        for (int j = 0; j < 32; j++) {
          if ((jj_la1_0[i] & (1<<j)) != 0) {
            la1tokens[j] = true;
          }
          if ((jj_la1_1[i] & (1<<j)) != 0) {
            la1tokens[32+j] = true;
          }
        }
      }
    }
    for (int i = 0; i < 59; i++) {
      if (la1tokens[i]) {
        jj_expentry = new int[1];
        jj_expentry[0] = i;
        jj_expentries.add(jj_expentry);
      }
    }
    jj_endpos = 0;
    jj_rescan_token();
    jj_add_error_token(0, 0);
    int[][] exptokseq = new int[jj_expentries.size()][];
    for (int i = 0; i < jj_expentries.size(); i++) {
      exptokseq[i] = jj_expentries.get(i);
    }
    return new ParseException(token, exptokseq, tokenImage);
  }

  /** Enable tracing. */
  final static public void enable_tracing() {
  }

  /** Disable tracing. */
  final static public void disable_tracing() {
  }

  /**
   * Replays each recorded jj_2_1 attempt whose generation is still ahead of jj_gen. jj_rescan is
   * set during the replay so that jj_scan_token reports positions to jj_add_error_token.
   */
  static private void jj_rescan_token() {
    jj_rescan = true;
    for (int i = 0; i < 1; i++) {
    try {
      JJCalls p = jj_2_rtns[i];
      do {
        if (p.gen > jj_gen) {
          jj_la = p.arg; jj_lastpos = jj_scanpos = p.first;
          switch (i) {
            case 0: jj_3_1(); break;
          }
        }
        p = p.next;
      } while (p != null);
      } catch(LookaheadSuccess ls) { }
    }
    jj_rescan = false;
  }

  /**
   * Skips records that are still live, then reuses the first lapsed one or appends a new one. gen
   * becomes jj_gen plus the tokens scanned, so xla 2 with jj_la ending at 0 gives jj_gen + 2.
   */
  static private void jj_save(int index, int xla) {
    JJCalls p = jj_2_rtns[index];
    while (p.gen > jj_gen) {
      if (p.next == null) { p = p.next = new JJCalls(); break; }
      p = p.next;
    }
    p.gen = jj_gen + xla - jj_la; p.first = token; p.arg = xla;
  }

  /**
   * One lookahead attempt: the generation it stays relevant until, its start token, its lookahead
   * length, and the next record in the chain.
   */
  static final class JJCalls {
    int gen;
    Token first;
    int arg;
    JJCalls next;
  }

}
